/*
 * Sends a request asynchronously and hands the reply or the timeout to the given listener.
 */
package com.yy.ent.commons.yypclient.asyn;

import com.yy.ent.commons.yypclient.adapter.ClientRequest;

/**
 * 异步发送接口
 */
public interface YYPAsynSender<S extends ClientRequest> {
	
    void send(S request, YYPAsynListener listener) throws Exception;
}
