package com.yy.ent.commons.yypclient;

import java.io.IOException;

/**
 * Connection contract for a client that sends S requests and receives R replies. Send and receive
 * are separate calls, so the caller matches each request with its reply.
 */
public interface Client<S, R> {
	/**
	 * Reconnect or Connect (if socket is null), and will close the old 
	 * socket if non-null.
	 * @throws Exception
	 */
	public abstract void reconnect() throws Exception;

	/**
	 * If the socket is connected or not.
	 * 
	 * @return
	 */
	public abstract boolean isConnected();

	/**
	 * Set soTimeout, if socket is connected, will set it immediately.
	 * 
	 * @param soTimeout
	 * @throws Exception
	 */
	public abstract void setTimeout(int soTimeout) throws Exception;

	/**
	 * Close socket.
	 * 
	 * @throws IOException
	 */
	public abstract void close() throws IOException;

	/**
	 * send a packet to yyp server
	 * 
	 * @param req
	 *            the packet to send
	 * @throws Exception
	 */
	public abstract void send(S req) throws Exception;

	/**
	 * Receive a packet from yyp server
	 * 
	 * @return receive response packet
	 * @throws Exception
	 */
	public abstract R receive() throws Exception;

}
