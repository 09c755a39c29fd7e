/*
 * Blocking client for JSONP requests: it sends each request as protocol type 1 and wraps every
 * received Unpack in a JSONPClientResponse with a new header.
 */
package com.yy.ent.commons.yypclient;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.yypclient.adapter.JSONPClientRequest;
import com.yy.ent.commons.yypclient.adapter.JSONPClientResponse;
import com.yy.ent.commons.yypclient.protocol.JSONPProtoHeader;

public class JSONPClient extends AbstractBlockingClient<JSONPClientRequest, JSONPClientResponse> {

	public JSONPClient(String ip, int port) {
		super(ip, port);
	}
	public JSONPClient(String ip, int port, boolean isTransient) {
		super(ip, port, isTransient);
	}

	@Override
	protected JSONPClientResponse createClientResponse(Unpack up) {
		return new JSONPClientResponse(new JSONPProtoHeader(), up);
	}
	@Override
	public void send(JSONPClientRequest req) throws Exception {
		Pack pack = new Pack();
		req.marshal(pack);
		// sendPacket turns attachment 1 into the frame's protocol-type byte.
		pack.setAttachment(1);
		sendPacket(pack);
	}
}
