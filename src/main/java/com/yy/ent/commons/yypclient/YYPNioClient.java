/*
 * Non-blocking client that connects in its constructor and reconnects before a send when it finds
 * itself disconnected. Requests are marshalled into a Pack. Responses are rebuilt as
 * ClientResponses with a fresh YYProtoHeader, either from a received Unpack or from raw bytes.
 */
package com.yy.ent.commons.yypclient;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.protocol.YYProtoHeader;

public class YYPNioClient extends NonBlockingClient<ClientRequest, ClientResponse> {

	public YYPNioClient(String ip, int port) throws Exception{
		super(ip, port);
		this.reconnect();
	}

	@Override
	public void send(ClientRequest req) throws Exception {
		sendContent(req);
	}

	@Override
	public ClientResponse receive() throws Exception {
		return receiveContent();
	}
	private ClientResponse receiveContent() throws Exception {
		Unpack up = receivePacket();
		return new ClientResponse(new YYProtoHeader(), up);
	}
	private void sendContent(ClientRequest req) throws Exception {
		// This lazy reconnect covers a connection lost after construction, so a send still works
		// after a drop without the caller reconnecting first.
		if (!this.isConnected()) {
			this.reconnect();
		}
		Pack pack = new Pack();
		req.marshal(pack);
		sendPacket(pack);
	}

	@Override
	protected ClientResponse copyResOnReceiveListening(ClientResponse response) {
		return new ClientResponse(response);
	}

	@Override
	protected ClientResponse processPacket(byte[] bytes) {
		Unpack unpack = new Unpack(bytes);
		unpack.setAttachment(0);
		return new ClientResponse(new YYProtoHeader(), unpack);
	}
}
