/*
 * Commons-pool factory that makes JSONPClient instances for one fixed ip and port, applying the
 * stored timeout and attachments to each new client.
 */
package com.yy.ent.commons.yypclient.pool;

import com.yy.ent.commons.yypclient.JSONPClient;

import java.util.Map;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class JSONPClientObjectFactory extends
		BasePooledObjectFactory<JSONPClient> {

	private String m_ip;
	private int m_port;
	/**
	 * Stays 0 unless setSoTimeout is called before the pool creates clients; clients already made
	 * keep the value they were given.
	 */
	private int timeOut;
	private Map<String, Object> attachments;

	public void setSoTimeout(int millisecond) throws Exception {
		this.timeOut = millisecond;
	}

	public JSONPClientObjectFactory(String ip, int port) {
		m_ip = ip;
		m_port = port;
	}

	public Map<String, Object> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, Object> attachments) {
        this.attachments = attachments;
    }

    @Override
	public JSONPClient create() throws Exception {
		// The third argument is fixed at false for every client made here.
		JSONPClient c = new JSONPClient(m_ip, m_port, false);
		c.setTimeout(timeOut);
		c.setAttachments(attachments);
		return c;
	}

	@Override
	public PooledObject<JSONPClient> wrap(JSONPClient obj) {
		return new DefaultPooledObject<JSONPClient>(obj);
	}

}
