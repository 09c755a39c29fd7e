/*
 * Builds a JSONPClientPool for one ip and port from the inherited pool sizing and read timeout.
 * cTimeout and writeTimeout from the parent are not passed on. Any failure is logged and turned
 * into a null return, so callers must check for null.
 */
package com.yy.ent.commons.yypclient.factory;

import com.yy.ent.commons.yypclient.adapter.JSONPClientRequest;
import com.yy.ent.commons.yypclient.adapter.JSONPClientResponse;
import com.yy.ent.commons.yypclient.pool.JSONPClientPool;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONPClientPoolFactory extends
        BlockingPoolFactory<JSONPClientRequest, JSONPClientResponse, JSONPClientPool> {

    private static final Logger logger = LoggerFactory
            .getLogger(JSONPClientPoolFactory.class);

    @Override
    public JSONPClientPool create(String ip, int port,
            Map<String, Object> attachments) {
        try {
            JSONPClientPool jsonpClientPool = new JSONPClientPool();
            // Attachments must be set before init, because init hands the pool's current map to
            // the object factory that builds each client.
            jsonpClientPool.setAttachments(attachments);
            jsonpClientPool.init(ip, port, maxTotal, minIdle, maxIdle,
                    soTimeOut);
            return jsonpClientPool;
        } catch (Exception e) {
            logger.error("Create JSONPClientPool error", e);
        }
        return null;
    }

}
