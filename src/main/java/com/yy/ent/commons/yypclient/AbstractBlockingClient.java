/*
 * Adapts the byte-level blocking client to typed packets: send marshals a request into a Pack and
 * passes it to sendPacket, and receive reads one framed Unpack and lets a subclass build the
 * response from it. sendAndWait pairs the two calls and, for transient clients, closes the socket
 * afterwards.
 */
package com.yy.ent.commons.yypclient;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.base.Unpack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBlockingClient<S extends Packet, R extends Packet>
		extends BlockingClient<S, R> {
	private final static Logger logger = LoggerFactory.getLogger(AbstractBlockingClient.class);

	public AbstractBlockingClient(String ip, int port) {
		super(ip, port);
	}

	public AbstractBlockingClient(String ip, int port, boolean isTransient) {
		super(ip, port, isTransient);
	}

	@Override
	public void send(S req) throws Exception {
		Pack pack = new Pack();
		req.marshal(pack);
		sendPacket(pack);
	}

	@Override
	public R receive() throws Exception {
		Unpack up = receivePacket();
		return createClientResponse(up);
	}

	protected abstract R createClientResponse(Unpack up);

	/**
	 * The socket is closed in finally, so a transient client drops its connection even when send
	 * or receive throws; errors from close are only logged.
	 */
	public R sendAndWait(S req) throws Exception {
		try {
			send(req);
			return receive();
		} finally {
			if (isTransient) {
				try {
					close();
				} catch (Exception e) {
					logger.error("Transient socket close error", e);
				}
			}
		}
	}

	/**
	 * Restores the previous soTimeout afterwards. A timeout of zero or less is ignored by
	 * setTimeout, so the current value then stays in force.
	 */
	public R sendAndWait(S req, int timeout) throws Exception {
		int tempTimeout = soTimeout;
		try {
			setTimeout(timeout);
			return sendAndWait(req);
		} finally {
			setTimeout(tempTimeout);
		}
	}

}
