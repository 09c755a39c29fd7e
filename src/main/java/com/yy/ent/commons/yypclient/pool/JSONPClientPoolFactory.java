package com.yy.ent.commons.yypclient.pool;

/**
 * Alias that adds nothing to JSONPClientObjectFactory.
 */
@Deprecated
public class JSONPClientPoolFactory extends JSONPClientObjectFactory {

	public JSONPClientPoolFactory(String ip, int port) {
		super(ip, port);
	}

}
