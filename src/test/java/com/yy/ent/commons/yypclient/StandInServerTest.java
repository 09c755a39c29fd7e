package com.yy.ent.commons.yypclient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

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
		// Port 0 lets the system choose a free port, and getPort reports which one.
		server = new YYStandInServer(0);
		port = server.getPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	/** A port on which nothing listens. */
	protected static int closedPort() throws IOException {
		// The socket is closed on return, so nothing listens on that port afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A server that accepts connections and never answers. */
	protected static ServerSocket silentServer() throws IOException {
		// Bound to IP with a backlog of 50. Connections complete through the backlog even before
		// any accept, but nothing is read or answered.
		return new ServerSocket(0, 50, InetAddress.getByName(IP));
	}
}
