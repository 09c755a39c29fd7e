/*
 * Sends JSONP requests through JSONPClient.sendAndWait and checks two things. Header fields (uri,
 * message id, ip route) must come back unchanged. JSON keys must come back unchanged too, first
 * when added one by one with put and then when taken from an object's public fields with set.
 */
package com.yy.ent.commons.yypclient;

import static org.junit.Assert.assertEquals;

import com.yy.ent.commons.yypclient.adapter.JSONPClientRequest;
import com.yy.ent.commons.yypclient.adapter.JSONPClientResponse;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class JSONPClientTest extends StandInServerTest {

	public static class Greeting {
		public String text = "hi";
		public int times = 3;
	}

	@Test
	public void sendAndWaitReadsBackTheKeysAndTheHeader() throws Exception {
		JSONPClient client = new JSONPClient(IP, port);
		// The arguments are uri, a short code, message id 42 and an ip route list, and the reply
		// header is checked against the uri, id and route.
		JSONPClientRequest req = new JSONPClientRequest("/user/get", (short) 200, 42, Arrays.asList("10.0.0.1"));
		req.put("name", "yy");
		req.put("age", 18);
		req.put("tags", Collections.singletonList("a"));
		JSONPClientResponse rsp = client.sendAndWait(req);
		assertEquals("/user/get", rsp.getHeader().getUri());
		assertEquals(42, rsp.getHeader().getMsgId());
		assertEquals(Arrays.asList("10.0.0.1"), rsp.getHeader().getIpRoute());
		assertEquals("yy", rsp.getString("name"));
		assertEquals(18, rsp.getInt("age"));
		assertEquals(Arrays.asList("a"), rsp.getJsonValue("tags", java.util.List.class));

		JSONPClientRequest setReq = new JSONPClientRequest("/greet", (short) 200, 43, null);
		// set fills the body from Greeting's public fields, so the reply holds "text" and "times"
		// as keys.
		setReq.set(new Greeting());
		JSONPClientResponse setRsp = client.sendAndWait(setReq);
		assertEquals("hi", setRsp.getString("text"));
		assertEquals(3, setRsp.getInt("times"));
		client.close();
	}
}
