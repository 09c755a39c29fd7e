/*
 * Exercises YYPAsynSenderImpl against the server started by StandInServerTest and against a socket
 * that never answers. Before each test a view callback is installed on the process-wide
 * AsynViewCallBackContainer singleton, and it records each (context id, data, exception) it is
 * handed in viewCalls. Listeners extend YYPAsynListener. A reply goes to onComplete, and the array
 * it returns is what the view receives. A reply that never comes goes to onTimeout, and the
 * exception it returns is what the view receives. In both cases the tests expect the listener to
 * be gone from YYPAsynListenerManager afterwards.
 */
package com.yy.ent.commons.yypclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.asyn.AsynViewCallBack;
import com.yy.ent.commons.yypclient.asyn.AsynViewCallBackContainer;
import com.yy.ent.commons.yypclient.asyn.YYPAsynListener;
import com.yy.ent.commons.yypclient.asyn.YYPAsynListenerManager;
import com.yy.ent.commons.yypclient.asyn.YYPAsynSenderImpl;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AsynSenderTest extends StandInServerTest {

	/** What the view callback got: context id, data, exception. */
	private final BlockingQueue<Object[]> viewCalls = new LinkedBlockingQueue<Object[]>();

	@Before
	public void setViewCallBack() {
		// The callback is set per test because the container is shared; getAsyncContextId always
		// returns "ctx", which each recorded call is then expected to carry as its first element.
		AsynViewCallBackContainer.getInstance().setCallBackImpl(new AsynViewCallBack() {
			public void callBack(String asyncContextId, Object[] datas, Throwable ex) {
				viewCalls.add(new Object[] { asyncContextId, datas, ex });
			}

			public String getAsyncContextId() {
				return "ctx";
			}
		});
	}

	@After
	public void clearViewCallBack() {
		// Undoes the setup on the shared singleton after each test, so this test's queue is not
		// left attached.
		AsynViewCallBackContainer.getInstance().setCallBackImpl(null);
	}

	/** Hands the integer after the id to the view, and keeps it. */
	static class IntegerListener extends YYPAsynListener<ClientResponse> {
		/**
		 * Filled by onComplete on whichever thread delivers the reply, so tests poll it with a
		 * timeout instead of reading it at once.
		 */
		final BlockingQueue<Integer> completed = new LinkedBlockingQueue<Integer>();

		IntegerListener(long timeOut) {
			super(timeOut);
		}

		public Object[] onComplete(ClientResponse response) {
			// request() puts exactly one integer, so the echoed reply's first integer is the value
			// that was sent.
			Integer value = response.popInteger();
			completed.add(value);
			return new Object[] { value };
		}
	}

	/**
	 * Every request uses the same uri and differs only in its single integer, which is how tests
	 * tell replies apart.
	 */
	private static ClientRequest request(int value) {
		ClientRequest req = new ClientRequest(0x4401);
		req.putInteger(value);
		return req;
	}

	@Test
	public void eachReplyReachesItsOwnListenerAndTheView() throws Exception {
		YYPAsynSenderImpl sender = new YYPAsynSenderImpl(IP, port);
		IntegerListener first = new IntegerListener(5000);
		IntegerListener second = new IntegerListener(5000);
		// Both sends are in flight together, so 100 reaching first and 200 reaching second shows
		// that replies are routed to the listener that sent them, not handed out by arrival order.
		sender.send(request(100), first);
		sender.send(request(200), second);
		assertEquals(Integer.valueOf(100), first.completed.poll(5, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(200), second.completed.poll(5, TimeUnit.SECONDS));
		// View calls may come in either order, so their values are summed: 100 + 200 = 300
		// whichever comes first.
		int sum = 0;
		for (int i = 0; i < 2; i++) {
			Object[] call = viewCalls.poll(5, TimeUnit.SECONDS);
			assertNotNull(call);
			assertEquals("ctx", call[0]);
			assertNull(call[2]);
			sum += (Integer) ((Object[]) call[1])[0];
		}
		assertEquals(300, sum);
		assertNull(YYPAsynListenerManager.getInstance().getListener(first.getId()));

		BlockingQueue<ClientResponse> replies = new LinkedBlockingQueue<ClientResponse>();
		// With a null listener on the next send, the reply is expected at the registered receive
		// listener, here the queue's add method.
		sender.registerReceiveListener(replies::add);
		sender.send(request(300), null);
		ClientResponse rsp = replies.poll(5, TimeUnit.SECONDS);
		assertNotNull(rsp);
		// This reply holds a string ahead of the echoed integer, so the string is popped and
		// dropped before 300 is read.
		rsp.popString();
		assertEquals(300, (int) rsp.popInteger());
	}

	@Test
	public void aReplyThatNeverComesTimesTheListenerOut() throws Exception {
		// silentServer accepts but never answers, so only the 200 ms listener timeout can end the
		// call; try-with-resources closes the socket even when an assert fails.
		try (ServerSocket silent = silentServer()) {
			YYPAsynSenderImpl sender = new YYPAsynSenderImpl(IP, silent.getLocalPort());
			final BlockingQueue<NetworkException> timeouts = new LinkedBlockingQueue<NetworkException>();
			// onTimeout is overridden only to capture the exception; returning ne unchanged lets
			// the view get that same object, as the assertArrayEquals below checks.
			IntegerListener listener = new IntegerListener(200) {
				@Override
				public NetworkException onTimeout(NetworkException ne) {
					timeouts.add(ne);
					return ne;
				}
			};
			sender.send(request(1), listener);
			NetworkException ne = timeouts.poll(5, TimeUnit.SECONDS);
			assertNotNull(ne);
			assertTrue(ne.getCause() instanceof SocketTimeoutException);
			// The message must name the port, so a failure shows which server went quiet.
			assertTrue(ne.getMessage(), ne.getMessage().contains("port:" + silent.getLocalPort()));
			assertNull(YYPAsynListenerManager.getInstance().getListener(listener.getId()));
			Object[] call = viewCalls.poll(5, TimeUnit.SECONDS);
			assertNotNull(call);
			// On timeout the view gets the context id, null data and the very exception passed to
			// onTimeout.
			assertArrayEquals(new Object[] { "ctx", null, ne }, call);
			assertTrue(listener.completed.isEmpty());
		}
	}

	/**
	 * A sender to the silent server holds a pending request. Destroying a different sender on the
	 * real port must still let that request time out, and the first sender must accept another
	 * send afterwards.
	 */
	@Test
	public void destroyingOneSenderLeavesAnotherOnesCallbacksAndSends() throws Exception {
		try (ServerSocket silent = silentServer()) {
			YYPAsynSenderImpl other = new YYPAsynSenderImpl(IP, silent.getLocalPort());
			final CountDownLatch timedOut = new CountDownLatch(1);
			other.send(request(1), new IntegerListener(300) {
				@Override
				public NetworkException onTimeout(NetworkException ne) {
					timedOut.countDown();
					return null;
				}
			});
			// This sender is created and destroyed at once; only its effect on other is checked.
			new YYPAsynSenderImpl(IP, port).destroy();
			assertTrue(timedOut.await(5, TimeUnit.SECONDS));
			// No assertion follows: the check is that this send does not throw after the other
			// sender was destroyed.
			other.send(request(2), new IntegerListener(300));
		}
	}
}
