/*
 * Adds the connection's byte queue to the address and attachments it inherits.
 */
package com.yy.ent.commons.yypclient.spi.event;

import com.yy.ent.commons.yypclient.ByteBufQueue;

/**
 * 非阻塞连接的上下文，交给NonBlockingListener的每个回调
 */
public class ChannelContext extends SocketContext {
	/**
	 * Null until setBufQueue is called.
	 */
	private ByteBufQueue bufQueue;

	public ByteBufQueue getBufQueue() {
		return bufQueue;
	}

	public void setBufQueue(ByteBufQueue bufQueue) {
		this.bufQueue = bufQueue;
	}
}
