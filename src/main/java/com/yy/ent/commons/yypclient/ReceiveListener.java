package com.yy.ent.commons.yypclient;

import java.util.EventListener;

/**
 * Add Listener and implements onReceive function to listen to socket response.
 * You may add one listener many times and there is only one time executed, like
 * Set.java.
 */
public interface ReceiveListener<R> extends EventListener {

    /**
     * Called on a listenerExecutor thread with a copy from copyResOnReceiveListening.
     */
    public void onReceive(R response);
}
