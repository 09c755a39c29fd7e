/*
 * Mutable holder filled through setters; remoteIp and attachments are null and remotePort is 0
 * until set.
 */
package com.yy.ent.commons.yypclient.spi.event;

import java.util.Map;

/**
 * 连接的上下文：远端地址和附加信息
 */
public class SocketContext {
	private String remoteIp;
	private int remotePort;
	private Map<String, Object> attachments;

	public String getRemoteIp() {
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public void setAttachments(Map<String, Object> attachments) {
		// The map reference is stored as given, so later changes the caller makes to it show up
		// here.
		this.attachments = attachments;
	}
}
