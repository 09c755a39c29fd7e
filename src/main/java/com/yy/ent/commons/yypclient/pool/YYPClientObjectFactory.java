/*
 * Commons-pool factory that creates YYPClient connections to one fixed ip and port, using the
 * stored connect, read and write timeouts and attachments. Destroyed clients are closed, and every
 * validation returns true.
 */
package com.yy.ent.commons.yypclient.pool;

import com.yy.ent.commons.yypclient.YYPClient;

import java.util.Map;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class YYPClientObjectFactory extends BasePooledObjectFactory<YYPClient> {

	private String ip;
	private int port;
	private int cTimeout;
	private int soTimeOut;
	private int writeTimeout;
	private Map<String, Object> attachments;


	/**
	 * This setter and setcTimeout affect only clients created afterwards, because create passes
	 * the current values into each new client.
	 */
	public void setSoTimeout(int millisecond) throws Exception {
		this.soTimeOut = millisecond;
	}


	public void setcTimeout(int cTimeout) {
		this.cTimeout = cTimeout;
	}


	public Map<String, Object> getAttachments() {
		return attachments;
	}

	public void setAttachments(Map<String, Object> attachments) {
		this.attachments = attachments;
	}

	/**
	 * The shorter constructors chain down to the five-argument one and fill each missing timeout
	 * with 0.
	 */
	public YYPClientObjectFactory(String ip, int port) {
		this(ip, port, 0, 0);
	}
	
	public YYPClientObjectFactory(String ip, int port, int cTimeout) {
		this(ip, port, cTimeout, 0);
	}

	public YYPClientObjectFactory(String ip, int port, int cTimeout, int soTimeOut){
		this(ip, port, cTimeout, soTimeOut ,0);
	}
	
	public YYPClientObjectFactory(String ip, int port, int cTimeout, int soTimeOut, int writeTimeout) {
		this.ip = ip;
		this.port = port;
		this.cTimeout = cTimeout;
		this.soTimeOut = soTimeOut;
		this.writeTimeout = writeTimeout;
	}


	@Override
	public YYPClient create() throws Exception {
		YYPClient ret = new YYPClient(ip, port, cTimeout, soTimeOut, writeTimeout);
		ret.setAttachments(attachments);
		return ret;
	}

	@Override
	public PooledObject<YYPClient> wrap(YYPClient ret) {
		return new DefaultPooledObject<>(ret);
	}

	@Override
	public void destroyObject(PooledObject<YYPClient> p) throws Exception {
		YYPClient yyp = p.getObject();
		// Skips close when the pooled wrapper holds no client.
		if (yyp != null) {
			yyp.close();
		}
	}

	@Override
	public boolean validateObject(PooledObject<YYPClient> p) {
		// Always reports the client as usable, so pool validation never evicts one.
		return true;
	}
}
