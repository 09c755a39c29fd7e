/*
 * Deprecated alias of YYPClientObjectFactory whose constructors forward their arguments unchanged,
 * so it builds the same clients.
 */
package com.yy.ent.commons.yypclient.pool;

@Deprecated
public class YYPClientPoolFactory extends YYPClientObjectFactory {

	/**
	 * Timeouts left out here end up as 0 through the parent's constructor chain.
	 */
	public YYPClientPoolFactory(String ip, int port) {
		super(ip, port);
	}
	public YYPClientPoolFactory(String ip, int port, int cTimeout) {
		super(ip, port, cTimeout);
	}
	public YYPClientPoolFactory(String ip, int port, int cTimeout, int soTimeOut){
		super(ip, port, cTimeout,soTimeOut);
	}
	public YYPClientPoolFactory(String ip, int port, int cTimeout, int soTimeOut, int writeTimeout){
		super(ip, port, cTimeout, soTimeOut, writeTimeout);
	}
	

}
