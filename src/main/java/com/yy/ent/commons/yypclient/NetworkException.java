/*
 * Checked exception that keeps the underlying failure as its cause.
 */
package com.yy.ent.commons.yypclient;

/**
 * 网络异常：连接、读写失败或超时
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
