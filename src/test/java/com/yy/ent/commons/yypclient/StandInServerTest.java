package com.yy.ent.commons.yypclient;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.YYStandInServer;

/** Starts the stand-in YY server from stubs/ on 127.0.0.1 and a free port for the tests of a class. */
public abstract class StandInServerTest {
	protected static final String IP = "127.0.0.1";
	protected static YYStandInServer server;
	protected static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new YYStandInServer(0);
		port = server.getPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}
}
