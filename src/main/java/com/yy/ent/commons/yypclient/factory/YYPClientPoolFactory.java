/*
 * Builds a YYPClientPool for one ip and port from the inherited sizing and connect, read and write
 * timeouts; any failure is logged and null is returned, so callers must check for null.
 */
package com.yy.ent.commons.yypclient.factory;

import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;
import com.yy.ent.commons.yypclient.pool.YYPClientPool;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YYPClientPoolFactory extends
        BlockingPoolFactory<ClientRequest, ClientResponse, YYPClientPool> {

    private static final Logger logger = LoggerFactory
            .getLogger(YYPClientPoolFactory.class);

    @Override
    public YYPClientPool create(String ip, int port,
            Map<String, Object> attachments) {
        try {
            YYPClientPool yypClientPool = new YYPClientPool();
            // Set before init, because init passes this map to the object factory, and every
            // client it makes receives it.
            yypClientPool.setAttachments(attachments);
            yypClientPool.init(ip, port, maxTotal, minIdle, maxIdle, cTimeout,
                    soTimeOut, writeTimeout);
            return yypClientPool;
        } catch (Exception e) {
            logger.error("Create YYPClientPool error", e);
        }
        return null;
    }

}
