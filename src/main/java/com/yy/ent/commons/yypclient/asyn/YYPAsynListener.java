/*
 * Base for the callback of a single asynchronous request. Each instance takes a fresh id from the
 * shared manager when it is built. The sender uses that id to route the reply to onComplete, or,
 * if no reply arrives within getTimeOut milliseconds, to call onTimeout.
 */
package com.yy.ent.commons.yypclient.asyn;

import com.yy.ent.commons.yypclient.NetworkException;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class YYPAsynListener<R extends ClientResponse> {
    private static Logger logger = LoggerFactory.getLogger(YYPAsynListener.class);
    
    /**
     * 30 seconds in milliseconds, used by the no-argument constructor.
     */
    private static final long DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * Assigned during field initialization, so every constructor takes one id from the shared
     * counter.
     */
    private int id = YYPAsynListenerManager.getInstance().getNextId();

    private String asynContextId;

    private long timeOut;

    public YYPAsynListener() {
        timeOut = DEFAULT_TIMEOUT;
    }

    /**
     * @param timeOut 超时时间,单位：毫秒
     */
    public YYPAsynListener(long timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * 取得id
     */
    public int getId() {
        return id;
    }

    /**
     * 取得asynContextId
     */
    public String getAsynContextId() {
        return asynContextId;
    }

    /**
     * 设置asynContextId
     */
    public void setAsynContextId(String asynContextId) {
        this.asynContextId = asynContextId;
    }

    /**
     * 取的超时时间
     */
    public long getTimeOut() {
        return timeOut;
    }

    /**
     * 收到返回结果时调用的回调方法
     * @param response - 接收response
     * @return 返回的数据
     * @throws Exception 如果发生异常外层需要向上层抛出,则抛出exception
     */
    public abstract Object[] onComplete(R response) throws Exception;

    /**
     * 发生异常时调用的回调方法
     */
    public void onError() {
    	logger.error("YYPAsynContext onError");
    }

    /**
     * 请求超时时调用的回调方法
     * @param ne  回调参数
     * @return 回调信息
     */
    public NetworkException onTimeout(NetworkException ne) {
    	// Returning null means the sender forwards no timeout to the view callback. A subclass can
    	// return an exception to have it forwarded.
    	logger.error("YYPAsynContext onTimeout");
        return null;
    }
}
