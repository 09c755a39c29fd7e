package com.yy.ent.commons.yypclient.asyn;

/**
 * 异步操作时,view的回调接口
 */
public interface AsynViewCallBack {
    /**
     * 异步调用的后回调
     * 
     * @param asyncContextId 上下文id
     * @param datas onCompelte的output
     * @param ex 异常
     */
    public void callBack(String asyncContextId, Object[] datas, Throwable ex);

    /**
     * asyncContext id
     */
    public String getAsyncContextId();

}
