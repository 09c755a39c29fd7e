/*
 * Non-blocking JSONP client that connects as soon as it is built. Requests are marshalled and sent
 * with protocol type 1, after a reconnect if the socket is down. Responses, whether read directly
 * or handed over as raw bytes, become JSONPClientResponse objects with a fresh header.
 */
package com.yy.ent.commons.yypclient;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.yypclient.adapter.JSONPClientRequest;
import com.yy.ent.commons.yypclient.adapter.JSONPClientResponse;
import com.yy.ent.commons.yypclient.protocol.JSONPProtoHeader;

public class JSONPNioClient extends
		NonBlockingClient<JSONPClientRequest, JSONPClientResponse> {
	public JSONPNioClient(String ip, int port) throws Exception {
		super(ip, port);
		reconnect();

	}

	@Override
	public void send(JSONPClientRequest req) throws Exception {
		sendContent(req);
	}

	@Override
	public JSONPClientResponse receive() throws Exception {
		return receiveContent();
	}

	@Override
	protected JSONPClientResponse copyResOnReceiveListening(
			JSONPClientResponse response) {
		// Listeners get a copy made by the response's copy constructor, not the instance that was
		// received.
		return new JSONPClientResponse(response);
	}

	private JSONPClientResponse receiveContent() throws Exception {
		Unpack up = receivePacket();
		return new JSONPClientResponse(new JSONPProtoHeader(), up);
	}

	private void sendContent(JSONPClientRequest req) throws Exception {
		if (!isConnected()) {
			reconnect();
		}

		Pack pack = new Pack();
		req.marshal(pack);
		pack.setAttachment(1);
		sendPacket(pack);
	}

	@Override
	protected JSONPClientResponse processPacket(byte[] packetBytes) {
		Unpack up = new Unpack(packetBytes);
		// Raw bytes carry no header here, so the protocol type is set to 1 to match what send
		// uses.
		up.setAttachment(1);
		return new JSONPClientResponse(new JSONPProtoHeader(), up);
	}
}
