/*
 * Contract for sending a Packet one way or sending it and waiting for a reply, with an optional
 * per-call timeout.
 */
package com.yy.ent.commons.yypclient.pool;

import com.yy.ent.commons.protopack.base.Packet;

public interface JSONPSender<S extends Packet, R extends Packet> {

	void sendOnly(S req) throws Exception;

	R sendAndWait(S req) throws Exception;
	
	R sendAndWait(S req, int soTimeOut) throws Exception;
}
