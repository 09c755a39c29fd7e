/*
 * Sends requests over the inherited NIO connection and matches replies to listeners without
 * blocking. send registers the listener in the shared manager, prepends its id as a string to the
 * request contents and schedules a timeout. The receive listener pops that id from the reply. Each
 * path removes the listener before invoking it and skips it when it is already gone. Results or
 * errors then go to the view callback when one is set.
 */
package com.yy.ent.commons.yypclient.asyn;

import com.yy.ent.commons.protopack.marshal.StringMarshal;
import com.yy.ent.commons.yypclient.NetworkException;
import com.yy.ent.commons.yypclient.ReceiveListener;
import com.yy.ent.commons.yypclient.YYPNioClient;
import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.exception.ServerException;
import com.yy.ent.commons.yypclient.util.YYPURI;
import com.yy.ent.commons.yypclient.util.YYPURIUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步发送
 */
public class YYPAsynSenderImpl extends YYPNioClient implements YYPAsynSender<ClientRequest> {
	private static Logger logger = LoggerFactory.getLogger(YYPAsynSenderImpl.class);
    private final ScheduledExecutorService schedule = Executors.newScheduledThreadPool(5);
    //本发送类登记的回调id，销毁时只清除这些
    private final Set<Integer> listenerIds = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    public YYPAsynSenderImpl(String ip, int port) throws Exception {
    	super(ip, port);
        // Field initializers run after super(ip, port) and before this line, so yypReceiveListener
        // is already built here even though it is declared below.
        this.registerReceiveListener(yypReceiveListener);
    }
    //异步处理返回值回调接口
    private ReceiveListener<ClientResponse> yypReceiveListener = new ReceiveListener < ClientResponse > () {

        @SuppressWarnings("rawtypes")
        public void onReceive(ClientResponse response) {
            YYPAsynListener listener = null;
            try {
                // The reply's first string is the id that send prepended. A non-numeric value
                // throws and is logged, but no view callback follows because listener is still
                // null.
                String strId = response.popString();
                int id = Integer.valueOf(strId);
                logger.debug("onReceive:" + id);
                listener = YYPAsynListenerManager.getInstance().getListener(id);
                // A missing listener means the timeout task or destroy already removed it, or the
                // id was never registered, so the reply is dropped.
                if (listener == null) {
                    return;
                }
                // Removed before onComplete runs, so the timeout task later finds nothing.
                YYPAsynListenerManager.getInstance().removeListener(id);
                listenerIds.remove(id);
                Object[] datas = listener.onComplete(response);
                AsynViewCallBack viewCallBack = AsynViewCallBackContainer.getInstance().getCallBackImpl();
                // Nothing is forwarded when onComplete returns null or an empty array, or when no
                // view callback is set.
                if (datas == null || datas.length == 0 || viewCallBack == null) {
                    return;
                }
                viewCallBack.callBack(listener.getAsynContextId(), datas, null);
            } catch (Exception e) {
            	logger.error("onReceive ex:", e);
                AsynViewCallBack viewCallBack = AsynViewCallBackContainer.getInstance().getCallBackImpl();
                if (listener != null && viewCallBack != null) {
                    viewCallBack.callBack(listener.getAsynContextId(), null, e);
                }
            }

        }
    };

	@Override
    public void send(ClientRequest req, YYPAsynListener callback) throws Exception {
        // A null callback becomes a no-op listener, so the id, registration and timeout steps
        // below still work.
        if (callback == null) {
            //创建一个空的,避免为null
            callback = new YYPAsynListener < ClientResponse > () {

                @Override
                public Object[] onComplete(ClientResponse response) {
                    return null;
                }
            };
        }
        int id = callback.getId();

        AsynViewCallBack viewCallBack = AsynViewCallBackContainer.getInstance().getCallBackImpl();
        String asyncContextId = "";
        if (viewCallBack != null) {
            asyncContextId = AsynViewCallBackContainer.getInstance().getCallBackImpl().getAsyncContextId();
        }
        callback.setAsynContextId(asyncContextId);
        logger.debug("send asyn req id:" + id + "asyncContextId" + asyncContextId);
        // Registered before sending so that a fast reply can find the listener.
        YYPAsynListenerManager.getInstance().addListener(callback);
        listenerIds.add(id);
        // Placed at index 0 so the receiver's first popString reads it. For id 42, the first field
        // is "42".
        req.getContents().add(0, new StringMarshal(callback.getId() + ""));
        // If this throws, the exception propagates and no timeout task is scheduled.
        this.sendCommon(req);
        // The task captures the local id and looks the listener up again after getTimeOut
        // milliseconds.
        schedule.schedule(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                @SuppressWarnings({ "rawtypes" })
                YYPAsynListener listener = YYPAsynListenerManager.getInstance().getListener(id);
                //如果已经回调了,说明已经执行了调用的方法了
                if (listener != null) {
                    YYPAsynListenerManager.getInstance().removeListener(id);
                    listenerIds.remove(id);
                    // The timeout reaches onTimeout as a NetworkException wrapping a
                    // SocketTimeoutException. onTimeout may return another exception, or null to
                    // skip the view callback.
                    NetworkException ne = new NetworkException(getErrorMsg(listener), new SocketTimeoutException());
                    ne = listener.onTimeout(ne);
                    AsynViewCallBack viewCallBack = AsynViewCallBackContainer.getInstance().getCallBackImpl();
                    if (ne != null && viewCallBack != null) {
                        //给view回调超时异常
                        viewCallBack.callBack(listener.getAsynContextId(), null, ne);
                    }
                }
            }
        }, callback.getTimeOut(), TimeUnit.MILLISECONDS);
    }

	private void sendCommon(ClientRequest req) throws Exception {
		int uri = req.uri;
		YYPURI yypuri = YYPURIUtils.getYYPURI(uri);
		int sid = yypuri.sid;
		int cid = yypuri.cid;
		String msg = "send package ip:" + ip + ",port:"
				+ port + " ,head : sid=" + sid + ",cid=" + cid + ", content : " + req.getContents().toString();
		logger.debug(msg);
		try {
			send(req);
		} catch (Exception e) {
			if (e instanceof ConnectException) {
				logger.error(sid + "," + ip + "," + port, e);
			}
			// Every send failure is wrapped in a ServerException that carries the message, address
			// and uri. A ConnectException is also logged with its sid.
			throw new ServerException(msg, ip, port, uri + "", e);
		}
	}

	private String getErrorMsg(YYPAsynListener listener) {
        return "client send info={ip:" + ip
        + ",port:" + port + ", asynContextId" + listener.getAsynContextId() + "}";
    }

    /**
     * 发送类销毁
     */
	public void destroy() {
        // Removes only the ids this sender registered, leaving other senders' listeners in the
        // shared manager.
        for (Integer id : listenerIds) {
            YYPAsynListenerManager.getInstance().removeListener(id);
        }
        // By default, shutdown still runs delayed tasks that are already scheduled, but those
        // tasks then find their listeners removed and do nothing.
        schedule.shutdown();
    }

}
