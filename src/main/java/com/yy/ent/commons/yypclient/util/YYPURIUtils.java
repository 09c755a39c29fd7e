package com.yy.ent.commons.yypclient.util;

public class YYPURIUtils {
	public static YYPURI getYYPURI(int uri){
		int sid = uri & 255;
		int cid = uri>>8;
		YYPURI yypuri = new YYPURI();
		yypuri.cid = cid;
		yypuri.sid = sid;
		return yypuri;
	}
}
