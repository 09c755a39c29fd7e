/*
 * Checks that pooled messages come back empty. An object taken with fromPool and given back with
 * recycle is returned again by the next fromPool, and it then sends or marshals only its new
 * contents. read marshals a packet to bytes and reopens them as a ClientResponse, so a body can be
 * inspected without a network. ClientRequest and JSONPClientRequest are also sent through real
 * clients.
 */
package com.yy.ent.commons.yypclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.adapter.JSONPClientRequest;
import com.yy.ent.commons.yypclient.adapter.JSONPClientResponse;
import com.yy.ent.commons.yypclient.adapter.ServerResponse;
import com.yy.ent.commons.yypclient.protocol.YYProtoHeader;

import org.junit.Test;

public class RecyclingTest extends StandInServerTest {

	private static ClientResponse read(Packet packet) {
		Pack pack = new Pack();
		packet.marshal(pack);
		// The header starts empty, yet assertOnly reads its uri, so it is expected to be filled
		// from the marshalled bytes.
		return new ClientResponse(new YYProtoHeader(), new Unpack(pack.getBuffer()));
	}

	private static void assertOnly(ClientResponse rsp, int uri, int value) {
		assertEquals(uri, rsp.getHeader().uri);
		assertEquals(value, (int) rsp.popInteger());
		// Nothing may remain after the one integer; leftover contents from an earlier use would
		// show up here.
		assertEquals(0, rsp.getUnpack().getOriBuffer().remaining());
	}

	@Test
	public void pooledClientRequestSendsItsNewContentsOnly() throws Exception {
		YYPClient client = new YYPClient(IP, port);
		ClientRequest built = new ClientRequest(0x7701);
		built.putInteger(1);
		ClientRequest pooled = ClientRequest.fromPool(0x7701);
		pooled.putInteger(1);
		// A fresh pooled request must marshal to the same bytes as one built with new.
		assertEquals(read(built).getUnpack().getOriBuffer(), read(pooled).getUnpack().getOriBuffer());
		assertOnly(client.sendAndWait(pooled), 0x7701, 1);

		pooled.recycle();
		ClientRequest again = ClientRequest.fromPool(0x7701);
		// recycle gave the request back to the pool, and the next fromPool with the same uri
		// returns that same object.
		assertSame(pooled, again);
		again.putInteger(2);
		assertOnly(client.sendAndWait(again), 0x7701, 2);

		again.recycle();
		// After recycle, a different uri still gives an object that carries the new uri and only
		// the new integer.
		ClientRequest other = ClientRequest.fromPool(0x7702);
		other.putInteger(3);
		assertOnly(client.sendAndWait(other), 0x7702, 3);
		client.close();
	}

	@Test
	public void pooledServerResponseReadsAsItsNewContentsOnly() {
		ServerResponse resp = ServerResponse.fromPool(0x7703);
		resp.putInteger(1);
		assertOnly(read(resp), 0x7703, 1);
		resp.recycle();
		ServerResponse again = ServerResponse.fromPool(0x7703);
		assertSame(resp, again);
		again.putInteger(2);
		assertOnly(read(again), 0x7703, 2);
		again.recycle();
		ServerResponse other = ServerResponse.fromPool(0x7704);
		other.putInteger(3);
		assertOnly(read(other), 0x7704, 3);
	}

	@Test
	public void pooledJsonpRequestSendsItsNewKeysOnly() throws Exception {
		JSONPClient client = new JSONPClient(IP, port);
		JSONPClientRequest req = JSONPClientRequest.fromPool("/recycle/a");
		req.put("first", 1);
		JSONPClientResponse rsp = client.sendAndWait(req);
		assertEquals("/recycle/a", rsp.getHeader().getUri());
		assertEquals(1, rsp.getInt("first"));

		req.recycle();
		JSONPClientRequest again = JSONPClientRequest.fromPool("/recycle/a");
		assertSame(req, again);
		again.put("second", 2);
		JSONPClientResponse againRsp = client.sendAndWait(again);
		assertEquals(2, againRsp.getInt("second"));
		// The key put before recycle must be gone, so getJsonValue gives null for it.
		assertNull(againRsp.getJsonValue("first", Integer.class));

		again.recycle();
		JSONPClientRequest other = JSONPClientRequest.fromPool("/recycle/b");
		other.put("third", 3);
		JSONPClientResponse otherRsp = client.sendAndWait(other);
		assertEquals("/recycle/b", otherRsp.getHeader().getUri());
		assertEquals(3, otherRsp.getInt("third"));
		client.close();
	}
}
