/*
 * Tests the server-side adapters and protocol helpers without any network. A Packet is marshalled
 * with Pack, and its bytes are reopened with Unpack and read by the opposite type. The tests show
 * that ServerRequest reads what ClientRequest writes, and that ClientResponse reads what
 * ServerResponse writes. They also show that YYProtoPacket unmarshals into the marshal templates
 * it is given, and that YYPURIUtils splits a uri into two bytes.
 */
package com.yy.ent.commons.yypclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.protopack.marshal.IntegerMarshal;
import com.yy.ent.commons.protopack.marshal.StringMarshal;
import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.adapter.ServerRequest;
import com.yy.ent.commons.yypclient.adapter.ServerResponse;
import com.yy.ent.commons.yypclient.protocol.YYProtoHeader;
import com.yy.ent.commons.yypclient.protocol.YYProtoPacket;
import com.yy.ent.commons.yypclient.util.YYPURI;
import com.yy.ent.commons.yypclient.util.YYPURIUtils;

import java.util.Arrays;

import org.junit.Test;

public class ServerSideTest {

	/**
	 * Marshals any packet and wraps the resulting buffer for reading, in place of a socket.
	 */
	private static Unpack bytesOf(Packet packet) {
		Pack pack = new Pack();
		packet.marshal(pack);
		return new Unpack(pack.getBuffer());
	}

	@Test
	public void serverRequestPopsWhatAClientRequestPut() {
		ClientRequest req = new ClientRequest(0x3301);
		req.putString("ask");
		req.putList(Arrays.asList(1L, 2L), Long.class);
		ServerRequest serverReq = new ServerRequest(new YYProtoHeader(), bytesOf(req));
		assertEquals(0x3301, serverReq.getHeader().uri);
		assertEquals("ask", serverReq.popString());
		assertEquals(Arrays.asList(1L, 2L), serverReq.popList(Long.class));
	}

	@Test
	public void serverResponseReadsAsAClientResponse() throws Exception {
		// The leading integer 0 is the result that assertResult checks; it passes and consumes it,
		// so the next pop reads "done".
		ServerResponse resp = new ServerResponse(new YYProtoHeader(0x3302, (short) 200), new IntegerMarshal(0),
				new StringMarshal("done"));
		ClientResponse rsp = new ClientResponse(new YYProtoHeader(), bytesOf(resp));
		assertEquals(0x3302, rsp.getHeader().uri);
		rsp.assertResult();
		assertEquals("done", rsp.popString());
	}

	@Test
	public void yyProtoPacketMarshalsItsContentsAndDescribesThem() {
		YYProtoPacket packet = new YYProtoPacket(0x3303, (short) 200, new StringMarshal("x"), new IntegerMarshal(4));
		// The empty marshals are templates in the order the contents were written; unmarshal fills
		// their data fields, which are then read through getContents.
		YYProtoPacket read = new YYProtoPacket(new YYProtoHeader(), bytesOf(packet), new StringMarshal(),
				new IntegerMarshal());
		read.unmarshal();
		assertEquals(0x3303, read.getHeader().uri);
		assertEquals("x", ((StringMarshal) read.getContents().get(0)).data);
		assertEquals(Integer.valueOf(4), ((IntegerMarshal) read.getContents().get(1)).data);
		// 0x3303 is 13059 in decimal, which is how toString prints the uri, and each content is
		// followed by a comma.
		assertTrue(packet.toString(), packet.toString().contains("uri=13059") && packet.toString().contains("x,4,"));
	}

	@Test
	public void getYYPURISplitsCidAndSid() {
		// 0x1234 splits into its high byte, 0x12, as cid and its low byte, 0x34, as sid.
		YYPURI uri = YYPURIUtils.getYYPURI(0x1234);
		assertEquals(0x12, uri.cid);
		assertEquals(0x34, uri.sid);
	}
}
