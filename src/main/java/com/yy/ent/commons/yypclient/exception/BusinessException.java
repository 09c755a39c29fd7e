/*
 * Checked exception carrying a numeric result code, and optionally a uri, for failures reported by
 * a called service.
 */
package com.yy.ent.commons.yypclient.exception;

public class BusinessException extends Exception {
	
	private static final long serialVersionUID = -7982480477891636368L;
	public int uri;
	public int resultCode;
	
	/**
	 * Leaves the message null, while the other two constructors leave uri at 0.
	 */
	public BusinessException(int uri, int resultCode){
		this.uri = uri;
		this.resultCode = resultCode;
	}
	
	public BusinessException(String msg, int resultCode){
		super(msg + " result :" + resultCode);
		this.resultCode = resultCode;
	}

	public BusinessException(int resultCode){
		super(" result :" + resultCode);
		this.resultCode = resultCode;
	}
}
