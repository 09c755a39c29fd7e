/*
 * Checked exception for a slow write that keeps the given time, shown in the message as e.g. "x
 * writeTime: 300ms".
 */
package com.yy.ent.commons.yypclient.exception;

public class WriteTimeoutException extends Exception {

	protected long time;

	public WriteTimeoutException(String msg, long time) {
		super(msg + " writeTime: " + time + "ms");
		this.time = time;
	}

	public long getTime() {
		return time;
	}

}
