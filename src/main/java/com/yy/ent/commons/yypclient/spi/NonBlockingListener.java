/*
 * Callback contract for a channel: it gets messages of type P, connect and close events, and
 * errors, each with the channel's ChannelContext.
 */
package com.yy.ent.commons.yypclient.spi;

import com.yy.ent.commons.yypclient.spi.event.ChannelContext;

public interface NonBlockingListener<P> {
	void onReceive(ChannelContext context, P message);
	void onConnected(ChannelContext context);
	void onClosed(ChannelContext context);
	void exceptionCaught(ChannelContext context, Throwable t);
}
