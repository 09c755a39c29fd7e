/*
 * Stores the settings for blocking connection pools. The no-argument and ip/port create overloads
 * fill in the stored ip, port and attachments, then hand off to the three-argument create that a
 * subclass supplies.
 */
package com.yy.ent.commons.yypclient.factory;

import java.util.Map;

/**
 * 阻塞连接池工厂的公共配置；子类按这些配置实现create(ip, port, attachments)
 *
 * @param <S> request
 * @param <R> response
 * @param <P> pool
 */
public abstract class BlockingPoolFactory<S, R, P> implements ClientFactory<P> {

	protected String ip;
	protected int port;
	/**
	 * The map is kept by reference as given to setAttachments.
	 */
	protected Map<String, Object> attachments;

	/**
	 * Pool sizes and timeouts are only stored here; subclasses read them when they build a pool.
	 */
	protected int maxTotal;
	protected int minIdle;
	protected int maxIdle;
	protected int cTimeout;
	protected int soTimeOut;
	protected int writeTimeout;

	/**
	 * Uses whatever the setters stored; if they were never called, ip is null and port is 0.
	 */
	@Override
	public P create() {
		return create(ip, port);
	}

	@Override
	public P create(String ip, int port) {
		return create(ip, port, attachments);
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setAttachments(Map<String, Object> attachments) {
		this.attachments = attachments;
	}

	public void setMaxTotal(int maxTotal) {
		this.maxTotal = maxTotal;
	}

	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public void setcTimeout(int cTimeout) {
		this.cTimeout = cTimeout;
	}

	public void setSoTimeOut(int soTimeOut) {
		this.soTimeOut = soTimeOut;
	}

	public void setWriteTimeout(int writeTimeout) {
		this.writeTimeout = writeTimeout;
	}
}
