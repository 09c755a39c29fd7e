/*
 * Shared registry that maps listener ids to pending listeners in a ConcurrentHashMap, plus the
 * counter that hands out those ids. A listener is added before its request is sent and removed by
 * whichever of the reply or the timeout finds it first.
 */
package com.yy.ent.commons.yypclient.asyn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 单例
 * 管理异步模式的回调类
 */
public class YYPAsynListenerManager {
    private static YYPAsynListenerManager instance = new YYPAsynListenerManager();

    private AtomicInteger curId = new AtomicInteger(0);

    @SuppressWarnings("rawtypes")
    private Map<Integer, YYPAsynListener> listenerMap = new ConcurrentHashMap<Integer, YYPAsynListener>();

    private YYPAsynListenerManager() {
    }

    public static YYPAsynListenerManager getInstance() {
        return instance;
    }

    /**
     * 取得唯一id
     * @return 唯一id计数（整形返回值）
     */
    public int getNextId() {
        // After Integer.MAX_VALUE the counter is replaced by a new one at 0, so the next id is 1.
        // Ids can then repeat, and addListener with a repeated id replaces the earlier entry.
        if (curId.intValue() == Integer.MAX_VALUE) {
            curId = new AtomicInteger(0);
        }
        return curId.incrementAndGet();

    }

    /**
     * 增加一个回调类
     * @param listener - 对象
     */
    public void addListener(@SuppressWarnings("rawtypes") YYPAsynListener listener) {
        if (listener != null) {
            listenerMap.put(listener.getId(), listener);
        }
    }

    /**
     * 移除一个YYPAsynListener
     * @param id 唯一id
     */
    public void removeListener(int id) {
        listenerMap.remove(id);
    }

    /**
     * 获取YYPAsynListener
     * @param id - 唯一id
     * @return 返回一个YYPAsynListener
     */
    @SuppressWarnings("rawtypes")
    public YYPAsynListener getListener(int id) {
        return listenerMap.get(id);
    }

    /**
     * 清除所有YYPAsynListener
     */
    public void clearListener() {
        listenerMap.clear();
    }

}
