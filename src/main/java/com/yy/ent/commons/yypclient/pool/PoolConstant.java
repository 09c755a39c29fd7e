/*
 * Default pool sizes, used wherever a configured maxTotal, minIdle or maxIdle is zero or negative.
 */
package com.yy.ent.commons.yypclient.pool;

public class PoolConstant {

	public static final int DEFAULT_MAX_ACTIVE = 100;
	public static final int DEFAULT_MIN_IDLE = 50;
	public static final int DEFAULT_MAX_IDLE = 200;

}
