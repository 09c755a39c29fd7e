/*
 * Two public int fields with no behaviour; both default to 0.
 */
package com.yy.ent.commons.yypclient.util;

/**
 * uri拆分后的sid和cid，见YYPURIUtils
 */
public class YYPURI {
	public int sid;
	public int cid;
}
