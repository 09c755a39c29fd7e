/*
 * Writes and reads the two header fields in one fixed order, uri then resCode.
 */
package com.yy.ent.commons.yypclient.protocol;

import com.yy.ent.commons.protopack.base.Header;
import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

/**
 * YY协议包头：uri(int32) + resCode(int16)
 */
public class YYProtoHeader implements Header {
	public int uri;
	public short resCode;

	/**
	 * The fields start at zero and are filled in by unmarshal.
	 */
	public YYProtoHeader() {
	}

	public YYProtoHeader(int uri, short resCode) {
		this.uri = uri;
		this.resCode = resCode;
	}

	@Override
	public void marshal(Pack pack) {
		pack.putInt(uri);
		pack.putShort(resCode);
	}

	@Override
	public void unmarshal(Unpack unpack) {
		// Must read in marshal's order; a swap would misread the bytes.
		uri = unpack.popInt();
		resCode = unpack.popShort();
	}

	@Override
	public String toString() {
		return "yyp uri=" + uri + ",res_code=" + resCode;
	}
}
