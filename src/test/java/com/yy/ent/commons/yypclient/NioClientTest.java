/*
 * Tests the non-blocking clients YYPNioClient and JSONPNioClient, which deliver replies on a
 * background thread to Collector listeners or ReceiveListener lambdas instead of returning them.
 * Each test sends and then polls a blocking queue with a timeout, and a null from poll means the
 * reply never came. The shared server from StandInServerTest carries normal traffic. A separate
 * YYStandInServer is used when a test must close it, and silentServer is used when the peer must
 * stay quiet. Connect failures are observed by overriding the client's protected exceptionCaught
 * hook.
 */
package com.yy.ent.commons.yypclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.adapter.JSONPClientRequest;
import com.yy.ent.commons.yypclient.adapter.JSONPClientResponse;
import com.yy.ent.commons.yypclient.exception.IncompleteWriteException;
import com.yy.ent.commons.yypclient.protocol.JSONPProtoHeader;
import com.yy.ent.commons.yypclient.spi.NonBlockingListener;
import com.yy.ent.commons.yypclient.spi.event.ChannelContext;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.YYStandInServer;

public class NioClientTest extends StandInServerTest {

	/** Collects what a non-blocking client hands its listeners. */
	static class Collector<R> implements NonBlockingListener<R> {
		/**
		 * Filled on the client's I/O thread; the queue lets the test thread wait for each message
		 * in turn.
		 */
		final BlockingQueue<R> received = new LinkedBlockingQueue<R>();
		/**
		 * Gets one entry per onReceive, added before the message, so the context is already
		 * present when next() returns that message.
		 */
		final BlockingQueue<ChannelContext> contexts = new LinkedBlockingQueue<ChannelContext>();
		/**
		 * Counted down by onClosed; the tests wait for only one close.
		 */
		final CountDownLatch closed = new CountDownLatch(1);

		public void onReceive(ChannelContext context, R message) {
			contexts.add(context);
			received.add(message);
		}

		public void onConnected(ChannelContext context) {
		}

		public void onClosed(ChannelContext context) {
			closed.countDown();
		}

		public void exceptionCaught(ChannelContext context, Throwable t) {
		}

		/**
		 * Returns null instead of throwing when nothing arrives within five seconds, so callers
		 * assert non-null.
		 */
		R next() throws InterruptedException {
			return received.poll(5, TimeUnit.SECONDS);
		}
	}

	/**
	 * Puts the uri itself as the first integer and then the text, so each reply can be checked
	 * against its own header uri.
	 */
	private static ClientRequest request(int uri, String text) {
		ClientRequest req = new ClientRequest(uri);
		req.putInteger(uri);
		req.putString(text);
		return req;
	}

	@Test
	public void eachSendComesBackOnceToTheListeners() throws Exception {
		YYPNioClient client = new YYPNioClient(IP, port);
		Collector<ClientResponse> listener = new Collector<ClientResponse>();
		client.addListener(listener);
		for (int uri = 1; uri <= 5; uri++) {
			client.send(request(uri, "msg" + uri));
		}
		// Replies may come back in any order, so each is checked against its own uri, and the set
		// rejects a uri seen twice: five successful adds mean each of the five sends came back
		// exactly once.
		Set<Integer> uris = new HashSet<Integer>();
		for (int i = 0; i < 5; i++) {
			ClientResponse rsp = listener.next();
			assertNotNull("reply " + i, rsp);
			assertEquals(rsp.getHeader().uri, (int) rsp.popInteger());
			assertEquals("msg" + rsp.getHeader().uri, rsp.popString());
			assertTrue(uris.add(rsp.getHeader().uri));
			// take cannot block here, because onReceive added this context before the message that
			// next() just returned.
			ChannelContext context = listener.contexts.take();
			assertEquals(IP, context.getRemoteIp());
			assertEquals(port, context.getRemotePort());
		}
		assertTrue(client.isConnected());
		client.close();
	}

	@Test
	public void removedReceiveListenersGetNothing() throws Exception {
		YYPNioClient client = new YYPNioClient(IP, port);
		final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
		ReceiveListener<ClientResponse> a = rsp -> calls.add("a" + rsp.popInteger());
		ReceiveListener<ClientResponse> b = rsp -> calls.add("b" + rsp.popInteger());
		client.registerReceiveListener(a);
		client.registerReceiveListener(b);
		client.send(request(1, "1"));
		// a1 is expected before b1, so listeners are expected to run in the order they were
		// registered, and each reads the integer 1 from the same reply.
		assertEquals("a1", calls.poll(5, TimeUnit.SECONDS));
		assertEquals("b1", calls.poll(5, TimeUnit.SECONDS));

		client.removeReceiveListener(a);
		client.send(request(2, "2"));
		assertEquals("b2", calls.poll(5, TimeUnit.SECONDS));

		// After clearing, only the newly registered listener may fire; the final isEmpty shows
		// that neither a nor b got reply 3.
		client.removeAllReceiveListener();
		client.registerReceiveListener(rsp -> calls.add("c" + rsp.popInteger()));
		client.send(request(3, "3"));
		assertEquals("c3", calls.poll(5, TimeUnit.SECONDS));
		assertTrue(calls.isEmpty());
		client.close();
	}

	@Test
	public void jsonpNioClientHandsRepliesToItsListeners() throws Exception {
		JSONPNioClient client = new JSONPNioClient(IP, port);
		Collector<JSONPClientResponse> listener = new Collector<JSONPClientResponse>();
		client.addListener(listener);
		// The request is built from a header with only a uri, so only the uri is checked in the
		// reply header.
		JSONPClientRequest req = new JSONPClientRequest(new JSONPProtoHeader("/nio/json"));
		req.put("name", "nio");
		req.put("n", 5);
		client.send(req);
		JSONPClientResponse rsp = listener.next();
		assertNotNull(rsp);
		assertEquals("/nio/json", rsp.getHeader().getUri());
		assertEquals("nio", rsp.getString("name"));
		assertEquals(5, rsp.getInt("n"));
		client.close();
	}

	@Test
	public void largeRepliesAndRepliesReadTogetherArriveWhole() throws Exception {
		YYPNioClient client = new YYPNioClient(IP, port);
		Collector<ClientResponse> listener = new Collector<ClientResponse>();
		client.addListener(listener);
		StringBuilder big = new StringBuilder();
		// Stops at exactly 100000 characters, after 10000 appends of ten.
		while (big.length() < 100000) {
			big.append("0123456789");
		}
		ClientRequest large = new ClientRequest(7);
		large.putString32(big.toString());
		client.send(large);
		// The two small sends follow right behind the large one, so their bytes may be read in the
		// same buffer as its tail, and they must still come out as separate whole replies.
		client.send(request(8, "after"));
		client.send(request(9, "small"));
		Set<String> texts = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			ClientResponse rsp = listener.next();
			assertNotNull(rsp);
			// uri 7 is the large reply and is read with popString32; the others join their integer
			// and text, so 8 and "after" become "8after".
			texts.add(rsp.getHeader().uri == 7 ? rsp.popString32() : rsp.popInteger() + rsp.popString());
		}
		assertTrue(texts.remove(big.toString()));
		assertEquals(new HashSet<String>(java.util.Arrays.asList("8after", "9small")), texts);
		client.close();
	}

	@Test
	public void listenersHearWhenTheServerClosesTheConnection() throws Exception {
		// A server of its own, because closing the shared one would break the later tests in this
		// class; port 0 picks a free port.
		YYStandInServer own = new YYStandInServer(0);
		YYPNioClient client = new YYPNioClient(IP, own.getPort());
		Collector<ClientResponse> listener = new Collector<ClientResponse>();
		client.addListener(listener);
		client.send(request(1, "up"));
		// One round trip first, so the connection is known to be up before the server goes away.
		assertNotNull(listener.next());
		own.close();
		assertTrue(listener.closed.await(5, TimeUnit.SECONDS));
		assertFalse(client.isConnected());
	}

	@Test
	public void reconnectAfterCloseCarriesTrafficAgain() throws Exception {
		YYPNioClient client = new YYPNioClient(IP, port);
		Collector<ClientResponse> listener = new Collector<ClientResponse>();
		client.addListener(listener);
		client.send(request(1, "first"));
		assertEquals(1, listener.next().getHeader().uri);
		client.close();
		assertFalse(client.isConnected());
		// reconnect reuses the same client and listener, so the second reply is expected at the
		// same Collector.
		client.reconnect();
		client.send(request(2, "second"));
		ClientResponse rsp = listener.next();
		assertNotNull(rsp);
		assertEquals(2, rsp.getHeader().uri);
		client.close();
	}

	@Test
	public void aClientForAPortWhereNothingListensIsNotConnected() throws Exception {
		// closedPort binds a free port and releases it at once, so nothing listens there when the
		// client connects.
		int closedPort = closedPort();
		final CountDownLatch failed = new CountDownLatch(1);
		// No connect call follows, so the constructor itself starts the attempt; the protected
		// hook is overridden because no listener has been added when the failure happens.
		YYPNioClient client = new YYPNioClient(IP, closedPort) {
			@Override
			protected void exceptionCaught(Throwable t) {
				failed.countDown();
			}
		};
		assertTrue(failed.await(5, TimeUnit.SECONDS));
		assertFalse(client.isConnected());
	}

	@Test
	public void aSendOnALiveConnectionIsWrittenAtOnce() throws Exception {
		YYPNioClient client = new YYPNioClient(IP, port);
		Collector<ClientResponse> listener = new Collector<ClientResponse>();
		client.addListener(listener);
		// The warm-up reply makes sure the connection is established before the timed sends.
		client.send(request(1, "warm up"));
		assertNotNull(listener.next());
		for (int uri = 2; uri <= 4; uri++) { // the nio thread is back in its one-second select
			client.send(request(uri, "prompt"));
			// 500 ms is half the one-second select, so a reply arrives in time only if the send is
			// written without waiting for the select to time out.
			assertNotNull("reply " + uri, listener.received.poll(500, TimeUnit.MILLISECONDS));
		}
		client.close();
	}

	@Test
	public void aPeerThatReadsSlowlyDoesNotStopTheReads() throws Exception {
		// The silent server never reads, so once the peer's receive buffer is full the client's
		// write cannot finish.
		try (ServerSocket slow = silentServer()) {
			YYPNioClient client = new YYPNioClient(IP, slow.getLocalPort());
			final CountDownLatch partial = new CountDownLatch(1);
			Collector<ClientResponse> listener = new Collector<ClientResponse>() {
				@Override
				public void exceptionCaught(ChannelContext context, Throwable t) {
					if (t instanceof IncompleteWriteException) {
						partial.countDown();
					}
				}
			};
			client.addListener(listener);
			try (Socket peer = slow.accept()) {
				ClientRequest large = new ClientRequest(7);
				// 32 << 20 is 33554432 bytes, far more than the socket buffers take, so the write
				// stays partial and the listener is expected to get an IncompleteWriteException.
				large.putBytes(new byte[32 << 20]);
				client.send(large);
				assertTrue(partial.await(5, TimeUnit.SECONDS));
				ByteBuffer push = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
				// A hand-built little-endian ten-byte frame with no body: a length of 10 that
				// counts the whole frame, uri 9 and code 200.
				push.putInt(10).putInt(9).putShort((short) 200);
				peer.getOutputStream().write(push.array());
				// This frame is received while the large write is still stuck, which shows that
				// reading goes on while a write is pending.
				ClientResponse rsp = listener.next();
				assertNotNull(rsp);
				assertEquals(9, rsp.getHeader().uri);
			}
			client.close();
		}
	}

	@Test
	public void reconnectWorksAfterAConnectThatThrew() throws Exception {
		final BlockingQueue<Throwable> errors = new LinkedBlockingQueue<Throwable>();
		// 70000 is above the highest TCP port, 65535, so the connect attempt throws
		// IllegalArgumentException, and that exception reaches the overridden hook.
		YYPNioClient client = new YYPNioClient(IP, 70000) {
			@Override
			protected void exceptionCaught(Throwable t) {
				errors.add(t);
			}
		};
		assertTrue(errors.poll(5, TimeUnit.SECONDS) instanceof IllegalArgumentException);
		Collector<ClientResponse> listener = new Collector<ClientResponse>();
		client.addListener(listener);
		// setPort followed by reconnect must recover the client from that failed first attempt.
		client.setPort(port);
		client.reconnect();
		client.send(request(3, "again"));
		assertNotNull(listener.next());
		client.close();
	}
}
