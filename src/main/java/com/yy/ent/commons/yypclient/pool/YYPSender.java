/*
 * Contract for sending a ClientRequest one way or sending it and waiting for its ClientResponse,
 * with an optional per-call timeout.
 */
package com.yy.ent.commons.yypclient.pool;

import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;

public interface YYPSender<S extends ClientRequest, R extends ClientResponse>{
	void sendOnly(S req) throws Exception;

	R sendAndWait(S req) throws Exception;
	
	R sendAndWait(S req, int soTimeOut) throws Exception;
}
