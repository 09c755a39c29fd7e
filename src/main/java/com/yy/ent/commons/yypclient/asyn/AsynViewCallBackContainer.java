/*
 * Process-wide holder for a single AsynViewCallBack. Setting one replaces any earlier one, and
 * until one is set getCallBackImpl returns null, which the sender checks before each use.
 */
package com.yy.ent.commons.yypclient.asyn;

/**
 * 单例,view的回调对象的实际执行接口
 */
public class AsynViewCallBackContainer {
    private static AsynViewCallBackContainer instance = new AsynViewCallBackContainer();

    private AsynViewCallBack callBackImpl;

    private AsynViewCallBackContainer() {
    }

    public static AsynViewCallBackContainer getInstance() {
        return instance;
    }

    public AsynViewCallBack getCallBackImpl() {
        return callBackImpl;
    }

    public void setCallBackImpl(AsynViewCallBack callBackImpl) {
        this.callBackImpl = callBackImpl;
    }

}
