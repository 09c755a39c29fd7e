/*
 * Holds a commons-pool GenericObjectPool of YYPClient connections for one ip and port and lends
 * one client per request. Every init overload goes through initPool and fills missing connect,
 * read or write timeouts with 0. init must run before borrowConn, returnConn or sendAndWait,
 * because those use the pool. Attachments set before init are handed to the object factory and
 * reach each new client.
 */
package com.yy.ent.commons.yypclient.pool;

import com.yy.ent.commons.yypclient.YYPClient;
import com.yy.ent.commons.yypclient.adapter.ClientRequest;
import com.yy.ent.commons.yypclient.adapter.ClientResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YYPClientPool {

	protected static Logger logger = LoggerFactory.getLogger(YYPClientPool.class);
	private String ip;
	private int port;
	private GenericObjectPool<YYPClient> pool = null;
	// 启动时初始化的attachment信息，初始化完成后不应该修改。
	private Map<String, Object>			 attachments = new HashMap<>();

	public YYPClient borrowConn() throws Exception {
		return pool.borrowObject();
	}

	/**
	 * Does nothing before init; afterwards it drops idle clients and closes the pool, after which
	 * borrowing fails.
	 */
	public void clearConn() throws Exception {
		if (pool != null) {
			pool.clear();
			pool.close();
		}
	}

	public void returnConn(YYPClient client) throws Exception {
		pool.returnObject(client);
	}

	public void init(String ip, int port, int maxTotal, int minIdle, int maxIdle) throws Exception {
		pool = initPool(ip, port, maxTotal, minIdle, maxIdle, 0, 0, 0);

	}

	public void init(String ip, int port, int maxTotal, int minIdle, int maxIdle, int soTimeout) throws Exception {
		pool = initPool(ip, port, maxTotal, minIdle, maxIdle, 0, soTimeout, 0);
	}

	public void init(String ip, int port, int maxTotal, int minIdle, int maxIdle, int cTimeout, int soTimeout)
			throws Exception {
		pool = initPool(ip, port, maxTotal, minIdle, maxIdle, cTimeout, soTimeout, 0);
	}

	public void init(String ip, int port, int maxTotal, int minIdle, int maxIdle, int cTimeout, int soTimeout, int writeTimeout)
			throws Exception {
		pool = initPool(ip, port, maxTotal, minIdle, maxIdle, cTimeout, soTimeout, writeTimeout);
	}

	/**
	 * Also records ip and port for the getters. Sizes below 1 fall back to PoolConstant, e.g.
	 * maxTotal 0, minIdle 5 and maxIdle -1 give 100, 5 and 200.
	 */
	private GenericObjectPool<YYPClient> initPool(String ip, int port, int maxTotal, int minIdle, int maxIdle,
			int cTimeout, int soTimeout, int writeTimeout)
			throws Exception {
		this.ip = ip;
		this.port = port;
		// 创建池工厂
		YYPClientObjectFactory c = new YYPClientObjectFactory(ip, port, cTimeout, soTimeout, writeTimeout);
		// Takes the map held at this moment, so replacing it later through setAttachments does not
		// reach this factory.
		c.setAttachments(attachments);

		// 创建连接池
		GenericObjectPool<YYPClient> tmpPool = new GenericObjectPool<>(c);

		// 设置最大连接数
		if (maxTotal <= 0) {
			tmpPool.setMaxTotal(PoolConstant.DEFAULT_MAX_ACTIVE);
		} else {
			tmpPool.setMaxTotal(maxTotal);
		}
		// 设置最小空闲数
		if (minIdle <= 0) {
			tmpPool.setMinIdle(PoolConstant.DEFAULT_MIN_IDLE);
		} else {
			tmpPool.setMinIdle(minIdle);
		}
		// 设置最大空闲数
		if (maxIdle <= 0) {
			tmpPool.setMaxIdle(PoolConstant.DEFAULT_MAX_IDLE);
		} else {
			tmpPool.setMaxIdle(maxIdle);
		}

		return tmpPool;
	}
	// soTimeOut <= 0 falls back to the client's own timeout
	public ClientResponse sendAndWait(ClientRequest req, int soTimeOut) throws Exception {

		YYPClient client = borrowConn();
		try {
			if(soTimeOut<=0){
				return client.sendAndWait(req);
			}
			return client.sendAndWait(req, soTimeOut);
		} finally {
			// Returned in finally, so the client goes back to the pool even when the send throws.
			returnConn(client);
		}

	}

	public ClientResponse sendAndWait(ClientRequest req) throws Exception {
		// Passing 0 selects the client's own timeout in the overload above.
		return sendAndWait(req,0);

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
