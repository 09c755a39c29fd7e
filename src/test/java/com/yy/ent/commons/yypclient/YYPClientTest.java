/*
 * Tests the blocking YYPClient and the put/pop pairs of ClientRequest and ClientResponse. The main
 * test puts one value of each supported kind and pops them back in the same order, because the
 * body is read in sequence and each pop must match the put at that position. Other tests cover
 * several more cases: transient clients that disconnect after each call, result codes raised as
 * BusinessException, and bodies read through declared marshal templates. They also cover a refused
 * connection and a reply whose length prefix is split across two TCP writes.
 */
package com.yy.ent.commons.yypclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yy.ent.commons.base.dto.OrderMapProperty;
import com.yy.ent.commons.base.dto.Property;
import com.yy.ent.commons.protopack.marshal.IntegerMarshal;
import com.yy.ent.commons.protopack.marshal.ListMarshal;
import com.yy.ent.commons.protopack.marshal.StringMarshal;
import com.yy.ent.commons.protopack.util.Uint;
import com.yy.ent.commons.protopack.util.Ulong;
import com.yy.ent.commons.protopack.util.Ushort;
import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.exception.BusinessException;
import com.yy.ent.commons.yypclient.protocol.YYProtoHeader;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class YYPClientTest extends StandInServerTest {

	/**
	 * The package-private fields include a boxed Long, and putBeanMarshal and popBeanMarshal must
	 * still carry them.
	 */
	public static class Bean {
		int id;
		String name;
		Long score;
	}

	@Test
	public void sendAndWaitGivesBackWhatWasPut() throws Exception {
		ClientRequest req = new ClientRequest(0x2101);
		req.putInteger(-7);
		req.putLong(1L << 40);
		req.putShort((short) -3);
		req.putByte((byte) 9);
		req.putBoolean(true);
		req.putString("中文 text");
		req.putString32("long string");
		// These values are above the signed maximum: 0xFFFFFFF0 for four bytes, 0xFFFE for two,
		// and -2 read as an unsigned 64-bit value. They check that the unsigned wrappers keep all
		// their bits.
		req.putUint(new Uint(0xFFFFFFF0L));
		req.putUshort(new Ushort(0xFFFE));
		req.putUlong(new Ulong(-2L));
		req.putBytes(new byte[] { 1, 2, 3 });
		req.putList(Arrays.asList("a", "b"), String.class);
		req.putMap(Collections.singletonMap(5, "five"), Integer.class, String.class);
		// Keys are put out of sorted order (z, a, m) so the popMap below can show that their order
		// is kept.
		Map<String, Integer> ordered = new LinkedHashMap<String, Integer>();
		ordered.put("z", 1);
		ordered.put("a", 2);
		ordered.put("m", 3);
		req.putMap(ordered, String.class, Integer.class);
		// Any marshallable can be embedded in the body; a header with uri 77 and code 5 is used,
		// and both are checked when it is read back.
		req.putMarshall(new YYProtoHeader(77, (short) 5));
		Bean bean = new Bean();
		bean.id = 3;
		bean.name = "bean";
		bean.score = 99L;
		req.putBeanMarshal(bean);
		Property prop = new Property();
		prop.put("k", "v");
		req.putProperty(prop);
		req.putListProperty(Arrays.asList(prop, prop));
		OrderMapProperty orderMap = new OrderMapProperty();
		orderMap.put("second", prop);
		// Put second before first, the order the read-back keySet is expected to have.
		orderMap.put("first", new Property());
		req.putOrderMapProperty(orderMap);

		ClientResponse rsp = new YYPClient(IP, port).sendAndWait(req);

		assertEquals(0x2101, rsp.getHeader().uri);
		assertEquals(-7, (int) rsp.popInteger());
		assertEquals(1L << 40, (long) rsp.popLong());
		assertEquals(-3, (short) rsp.popShort());
		assertEquals(9, (byte) rsp.popByte());
		assertTrue(rsp.popBoolean());
		assertEquals("中文 text", rsp.popString());
		assertEquals("long string", rsp.popString32());
		assertEquals(new Uint(0xFFFFFFF0L), rsp.popUint());
		assertEquals(new Ushort(0xFFFE), rsp.popUshort());
		assertEquals(new Ulong(-2L), rsp.popUlong());
		assertArrayEquals(new byte[] { 1, 2, 3 }, rsp.popBytes());
		assertEquals(Arrays.asList("a", "b"), rsp.popList(String.class));
		assertEquals(Collections.singletonMap(5, "five"), rsp.popMap(Integer.class, String.class));
		// With true, the keys come back as z, a, m, the order they were put in, not sorted.
		Map<String, Integer> popped = rsp.popMap(String.class, Integer.class, true);
		assertEquals(Arrays.asList("z", "a", "m"), Arrays.asList(popped.keySet().toArray()));
		YYProtoHeader mar = (YYProtoHeader) rsp.popMarshallable(new YYProtoHeader());
		assertEquals(77, mar.uri);
		assertEquals(5, mar.resCode);
		Bean back = (Bean) rsp.popBeanMarshal(new Bean());
		assertEquals(3, back.id);
		assertEquals("bean", back.name);
		assertEquals(Long.valueOf(99), back.score);
		assertEquals(prop, rsp.popProperty());
		assertEquals(Arrays.asList(prop, prop), rsp.popListProperty());
		OrderMapProperty orderBack = rsp.popOrderMapProperty();
		assertEquals(Arrays.asList("second", "first"), Arrays.asList(orderBack.keySet().toArray()));
		assertEquals(prop, orderBack.get("second"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void putBeanMarshalRefusesAnObjectThatIsNoBean() {
		new ClientRequest(1).putBeanMarshal("not a bean");
	}

	@Test
	public void transientClientClosesAfterItsCallAndReconnectsOnTheNext() throws Exception {
		// The third argument true makes the client disconnect after each call, yet the second call
		// still succeeds, so the client must connect again on demand.
		YYPClient client = new YYPClient(IP, port, true);
		for (int i = 1; i <= 2; i++) {
			ClientRequest req = new ClientRequest(i);
			req.putInteger(i * 10);
			ClientResponse rsp = client.sendAndWait(req, 2000);
			assertEquals(i, rsp.getHeader().uri);
			assertEquals(i * 10, (int) rsp.popInteger());
			assertFalse(client.isConnected());
		}
	}

	@Test
	public void assertResultPassesOnZeroAndThrowsTheCodeOtherwise() throws Exception {
		YYPClient client = new YYPClient(IP, port);
		ClientRequest ok = new ClientRequest(0x10);
		// The reply's leading Uint is the result code: 0 passes assertResult, and any other value
		// throws.
		ok.putUint(new Uint(0));
		client.sendAndWait(ok).assertResult();

		ClientRequest failing = new ClientRequest(0x11);
		failing.putUint(new Uint(404));
		try {
			client.sendAndWait(failing).assertResult();
			fail("a result of 404 must throw");
		} catch (BusinessException e) {
			// BusinessException carries the code, and its message gives the uri in decimal: 0x11
			// is 17.
			assertEquals(404, e.resultCode);
			assertTrue(e.getMessage(), e.getMessage().contains("uri=17"));
		}
		client.close();
	}

	@Test
	public void getContentDataReadsTheDeclaredContents() throws Exception {
		ClientRequest req = new ClientRequest(0x12);
		req.putInteger(5);
		req.putString("five");
		req.putList(Arrays.asList(1, 2), Integer.class);
		ClientResponse echoed = new YYPClient(IP, port, true).sendAndWait(req);

		// A null header and three templates let getContentData return each decoded value by its
		// index in the declared order; the echoed response's Unpack supplies the bytes.
		ClientResponse rsp = new ClientResponse(null, echoed.getUnpack(), new IntegerMarshal(),
				new StringMarshal(), new ListMarshal<Integer>(Integer.class));
		assertEquals(Integer.valueOf(5), rsp.getContentData(0));
		assertEquals("five", rsp.getContentData(1));
		assertEquals(Arrays.asList(1, 2), rsp.getContentData(2));
	}

	@Test
	public void sendToAPortWhereNothingListensThrowsNetworkException() throws Exception {
		int closedPort = closedPort();
		try {
			// closedPort leaves nothing listening, so the connect fails and the NetworkException
			// message must name both the ip and the port.
			new YYPClient(IP, closedPort).sendAndWait(new ClientRequest(1));
			fail("nothing listens on " + closedPort);
		} catch (NetworkException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ip: " + IP + ", port: " + closedPort));
		}
	}

	@Test
	public void aLengthThatArrivesInTwoPiecesIsReadWhole() throws Exception {
		// A hand-written peer on a silent socket lets the test control how the reply bytes are
		// split.
		try (final ServerSocket split = silentServer()) {
			new Thread(() -> {
				try (Socket peer = split.accept()) {
					DataInputStream in = new DataInputStream(peer.getInputStream());
					byte[] head = new byte[4];
					in.readFully(head);
					// The first four bytes are a little-endian length that counts themselves. A
					// length of 20, for example, gives a 20-byte frame, of which 16 bytes are read
					// next.
					byte[] frame = Arrays.copyOf(head, ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt());
					in.readFully(frame, 4, frame.length - 4);
					OutputStream out = peer.getOutputStream();
					// Only two of the four length bytes go first, so the client must keep reading
					// until the whole prefix is in before it can know the frame size.
					out.write(frame, 0, 2);
					Thread.sleep(200); // the rest of the length comes in a later segment
					// The rest of the frame is the request itself, so the reply carries the
					// request's uri and string.
					out.write(frame, 2, frame.length - 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			ClientRequest req = new ClientRequest(0x21);
			req.putString("split");
			ClientResponse rsp = new YYPClient(IP, split.getLocalPort()).sendAndWait(req);
			assertEquals(0x21, rsp.getHeader().uri);
			assertEquals("split", rsp.popString());
		}
	}
}
