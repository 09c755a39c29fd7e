/*
 * Wraps a commons-pool GenericObjectPool of JSONPClient connections to one ip and port, lending
 * one client per request and returning it afterwards. init must run before borrowConn, returnConn
 * or sendAndWait, since the pool is null until then. Attachments set beforehand reach every client
 * the pool creates.
 */
package com.yy.ent.commons.yypclient.pool;

import com.yy.ent.commons.yypclient.JSONPClient;
import com.yy.ent.commons.yypclient.adapter.JSONPClientRequest;
import com.yy.ent.commons.yypclient.adapter.JSONPClientResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool2.impl.GenericObjectPool;

public class JSONPClientPool  {

	private String ip;
	private int port;
	private GenericObjectPool<JSONPClient> pool = null;
	// 启动时初始化的attachment信息，初始化完成后不应该修改。
	private Map<String, Object> attachments = new HashMap<>();

	public JSONPClient borrowConn() throws Exception {
		return pool.borrowObject();
	}

	/**
	 * Does nothing before init; afterwards, clear drops idle clients and close makes later borrows
	 * fail.
	 */
	public void clearConn() throws Exception {
		if (pool != null) {
			pool.clear();
			pool.close();
		}
	}

	public void returnConn(JSONPClient client) throws Exception {
		pool.returnObject(client);
	}

	public void init(String ip, int port, int maxTotal, int minIdle,
			int maxIdle) throws Exception {
		// Each client gets a soTimeout of 0.
		this.init(ip, port, maxTotal, minIdle, maxIdle, 0);
	}

	public void init(String ip, int port, int maxTotal, int minIdle,
			int maxIdle, int soTimeout) throws Exception {
		// The factory keeps a reference to the current attachments map, so calling setAttachments
		// after this point does not change what new clients receive.
		JSONPClientObjectFactory c = new JSONPClientObjectFactory(ip, port);
		c.setSoTimeout(soTimeout);
		c.setAttachments(attachments);
		this.ip = ip;
		this.port = port;
		pool = new GenericObjectPool<JSONPClient>(c);

		// 设置最大连接数
		if (maxTotal <= 0) {
			pool.setMaxTotal(PoolConstant.DEFAULT_MAX_ACTIVE);
		} else {
			pool.setMaxTotal(maxTotal);
		}
		// 设置最小空闲数
		if (minIdle <= 0) {
			pool.setMinIdle(PoolConstant.DEFAULT_MIN_IDLE);
		} else {
			pool.setMinIdle(minIdle);
		}
		// 设置最大空闲数
		if (maxIdle <= 0) {
			pool.setMaxIdle(PoolConstant.DEFAULT_MAX_IDLE);
		} else {
			pool.setMaxIdle(maxIdle);
		}
	}

	public JSONPClientResponse sendAndWait(JSONPClientRequest req,
			int soTimeOut) throws Exception {
		// The client goes back to the pool in finally, even when the send throws.
		JSONPClient client = borrowConn();
		try {
			return client.sendAndWait(req, soTimeOut);
		} finally {
			returnConn(client);
		}
	}

	public JSONPClientResponse sendAndWait(JSONPClientRequest req)
			throws Exception {
		JSONPClient client = borrowConn();
		try {
			return client.sendAndWait(req);
		} finally {
			returnConn(client);
		}

	}

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public Map<String, Object> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, Object> attachments) {
        this.attachments = attachments;
    }
}
