/*
 * Splits an int URI into cid (the bits above the low byte) and sid (the low byte).
 */
package com.yy.ent.commons.yypclient.util;

public class YYPURIUtils {
	public static YYPURI getYYPURI(int uri){
		YYPURI yypuri = new YYPURI();
		// For example, 0x1234 gives cid 0x12 and sid 0x34.
		yypuri.cid = uri>>8;
		yypuri.sid = uri & 255;
		return yypuri;
	}
}
