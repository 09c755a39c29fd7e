/*
 * Tests YYPClientPool and JSONPClientPool, their factories and the deprecated object factories,
 * against the shared server or a silent socket. Each request carries one integer, either as the
 * YYP body or as the JSONP key "value", and each test checks that the same integer comes back. A
 * pool is made ready by init or by a factory's create before it sends. After clearConn a pool
 * lends nothing and throws IllegalStateException instead. Attachments set on a pool or factory
 * must reach the clients and pools made from it as the same map instance.
 */
package com.yy.ent.commons.yypclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.JSONPClientRequest;
import com.yy.ent.commons.yypclient.factory.JSONPClientPoolFactory;
import com.yy.ent.commons.yypclient.factory.YYPClientPoolFactory;
import com.yy.ent.commons.yypclient.pool.JSONPClientPool;
import com.yy.ent.commons.yypclient.pool.YYPClientPool;
import com.yy.ent.commons.yypclient.protocol.JSONPProtoHeader;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

public class PoolTest extends StandInServerTest {

	/**
	 * Compared with assertSame, so pools and clients must hold this exact map and not a copy.
	 */
	private static final Map<String, Object> ATTACHMENTS = Collections.<String, Object> singletonMap("app", "test");

	private static ClientRequest yypRequest(int value) {
		ClientRequest req = new ClientRequest(0x6601);
		req.putInteger(value);
		return req;
	}

	private static JSONPClientRequest jsonpRequest(int value) {
		JSONPClientRequest req = new JSONPClientRequest(new JSONPProtoHeader("/pool"));
		req.put("value", value);
		return req;
	}

	/**
	 * Passes only when the call throws NetworkException caused by SocketTimeoutException; a normal
	 * return fails the test, and any other exception propagates out of it.
	 */
	private static void assertTimesOut(Callable<?> call) throws Exception {
		try {
			call.call();
			fail("the silent server must time the call out");
		} catch (NetworkException e) {
			assertTrue(e.getCause() instanceof SocketTimeoutException);
		}
	}

	@Test
	public void yypClientPoolSendsLendsAndCloses() throws Exception {
		YYPClientPool pool = new YYPClientPool();
		pool.setAttachments(ATTACHMENTS);
		pool.init(IP, port, 2, 1, 2);
		assertEquals(1, (int) pool.sendAndWait(yypRequest(1)).popInteger());
		assertEquals(2, (int) pool.sendAndWait(yypRequest(2), 1000).popInteger());
		// A borrowed client must carry the pool's attachment map and work on its own before it is
		// returned.
		YYPClient client = pool.borrowConn();
		assertSame(ATTACHMENTS, client.getAttachments());
		assertEquals(3, (int) client.sendAndWait(yypRequest(3)).popInteger());
		pool.returnConn(client);
		// After clearConn the returned client reports not connected, and any further borrow
		// throws.
		pool.clearConn();
		assertFalse(client.isConnected());
		try {
			pool.borrowConn();
			fail("a cleared pool lends nothing");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void jsonpClientPoolSendsLendsAndCloses() throws Exception {
		JSONPClientPool pool = new JSONPClientPool();
		pool.setAttachments(ATTACHMENTS);
		pool.init(IP, port, 2, 1, 2);
		assertEquals(1, pool.sendAndWait(jsonpRequest(1)).getInt("value"));
		assertEquals(2, pool.sendAndWait(jsonpRequest(2), 1000).getInt("value"));
		JSONPClient client = pool.borrowConn();
		assertSame(ATTACHMENTS, client.getAttachments());
		pool.returnConn(client);
		pool.clearConn();
		try {
			pool.borrowConn();
			fail("a cleared pool lends nothing");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void poolSoTimeoutTimesOutASilentServer() throws Exception {
		// The extra init arguments, beyond those used in the other tests, are what make a send to
		// the silent server time out instead of hanging.
		try (ServerSocket silent = silentServer()) {
			final YYPClientPool yypPool = new YYPClientPool();
			yypPool.init(IP, silent.getLocalPort(), 1, 1, 1, 1000, 200);
			// Wrapped as a Callable so assertTimesOut can run it and inspect the NetworkException.
			assertTimesOut(() -> yypPool.sendAndWait(yypRequest(1)));
			final JSONPClientPool jsonpPool = new JSONPClientPool();
			jsonpPool.init(IP, silent.getLocalPort(), 1, 1, 1, 200);
			assertTimesOut(() -> jsonpPool.sendAndWait(jsonpRequest(1)));
		}
	}

	@Test
	public void poolFactoriesCreateWorkingPoolsOnTheirSettings() throws Exception {
		YYPClientPoolFactory yypFactory = new YYPClientPoolFactory();
		yypFactory.setIp(IP);
		yypFactory.setPort(port);
		yypFactory.setAttachments(ATTACHMENTS);
		// The no-argument create uses the ip and port set on the factory.
		assertEquals(1, (int) yypFactory.create().sendAndWait(yypRequest(1)).popInteger());
		YYPClientPool yypPool = yypFactory.create(IP, port);
		assertSame(ATTACHMENTS, yypPool.getAttachments());
		assertEquals(2, (int) yypPool.sendAndWait(yypRequest(2)).popInteger());

		JSONPClientPoolFactory jsonpFactory = new JSONPClientPoolFactory();
		jsonpFactory.setIp(IP);
		jsonpFactory.setPort(port);
		assertEquals(3, jsonpFactory.create().sendAndWait(jsonpRequest(3)).getInt("value"));
		// The JSONP factory also offers a create that takes the attachments directly.
		JSONPClientPool jsonpPool = jsonpFactory.create(IP, port, ATTACHMENTS);
		assertSame(ATTACHMENTS, jsonpPool.getAttachments());
		assertEquals(4, jsonpPool.sendAndWait(jsonpRequest(4)).getInt("value"));

		try (ServerSocket silent = silentServer()) {
			// Set after the first pools were made; only the pools created below are sent to the
			// silent server.
			yypFactory.setSoTimeOut(200);
			jsonpFactory.setSoTimeOut(200);
			YYPClientPool slowYyp = yypFactory.create(IP, silent.getLocalPort());
			assertTimesOut(() -> slowYyp.sendAndWait(yypRequest(5)));
			JSONPClientPool slowJsonp = jsonpFactory.create(IP, silent.getLocalPort());
			assertTimesOut(() -> slowJsonp.sendAndWait(jsonpRequest(6)));
		}
	}

	@SuppressWarnings("deprecation")
	@Test
	public void deprecatedObjectFactoriesCreateWorkingClients() throws Exception {
		// These older factories in the pool package each build a single client, not a pool.
		YYPClient yyp = new com.yy.ent.commons.yypclient.pool.YYPClientPoolFactory(IP, port).create();
		assertEquals(7, (int) yyp.sendAndWait(yypRequest(7)).popInteger());
		JSONPClient jsonp = new com.yy.ent.commons.yypclient.pool.JSONPClientPoolFactory(IP, port).create();
		assertEquals(8, jsonp.sendAndWait(jsonpRequest(8)).getInt("value"));
	}
}
