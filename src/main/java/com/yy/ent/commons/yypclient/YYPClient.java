/*
 * Blocking client that turns each ClientRequest into a Pack for the inherited sendPacket, and
 * wraps each Unpack from receivePacket in a ClientResponse with a fresh YYProtoHeader. sendAndWait
 * pairs one send with one receive, so calls on one client must not interleave. When the client is
 * transient, sendAndWait closes the connection afterwards. The timed variant swaps soTimeout
 * around that exchange and then puts the old value back.
 */
package com.yy.ent.commons.yypclient;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.protocol.YYProtoHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YYPClient extends BlockingClient<ClientRequest, ClientResponse> {

	private static final Logger logger =  LoggerFactory.getLogger(YYPClient.class);
	
	public YYPClient(String ip, int port) {
		super(ip, port);
	}
	
	public YYPClient(String ip, int port, boolean isTransient) {
		super(ip, port, isTransient);
	}

	
	public YYPClient(String ip, int port, int cTimeout, int soTimeout) {
		super(ip, port, cTimeout, soTimeout);
	}

	public YYPClient(String ip, int port, int cTimeout, int soTimeout, int writeTimeout) {
		// This constructor always passes isTransient as false.
		super(ip, port, cTimeout, soTimeout, writeTimeout, false);
	}

	public YYPClient(String ip, int port, int cTimeout, int soTimeout, boolean isTransient) {
		super(ip, port, cTimeout, soTimeout, isTransient);
	}

	public YYPClient(String ip, int port, int cTimeout, int soTimeout, int writeTimeout, boolean isTransient) {
		super(ip, port, cTimeout, soTimeout, writeTimeout, isTransient);
	}
	
	@Override
	public void send(ClientRequest req) throws Exception {
		Pack pack = new Pack();
		req.marshal(pack);
		sendPacket(pack);
	}
	
	@Override
	public ClientResponse receive() throws Exception {
		Unpack up = receivePacket();
		return new ClientResponse(new YYProtoHeader(), up);
	}

	public ClientResponse sendAndWait(ClientRequest req) throws Exception {
		try {
			this.send(req);
			return this.receive();
		} finally {
			if (this.isTransient) {
	             try {
	                 this.close();
	             } catch (Exception e) {
	                 logger.error("Transient socket close error", e);
	             }
	         }
		}
	}
	
	public ClientResponse sendAndWait(ClientRequest req, int timeout) throws Exception {
		// The timeout is saved before the change so the finally block restores it even when the
		// exchange throws; e.g. 3000 is back to 3000 after a call made with 500.
		int tempTimeout = this.soTimeout;
		try {
			setTimeout(timeout);
			return sendAndWait(req);
		} finally {
			setTimeout(tempTimeout);
		}
	}
}
