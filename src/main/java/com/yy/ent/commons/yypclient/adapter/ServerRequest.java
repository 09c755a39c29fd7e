/*
 * Server-side view of an inbound request that reuses the response decoding base, so its contents
 * are read from an Unpack. getHeader narrows the stored header to YYProtoHeader, so a header of
 * another type fails with ClassCastException.
 */
package com.yy.ent.commons.yypclient.adapter;

import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.yypclient.protocol.YYProtoHeader;

import java.util.List;

public class ServerRequest extends AbstractResponse {

    public ServerRequest(YYProtoHeader header, Unpack unpack) {
        super(header, unpack);
    }

    public ServerRequest(YYProtoHeader header, Unpack unpack,
            Marshallable... contents) {
        super(header, unpack, contents);
    }

    public ServerRequest(YYProtoHeader header, Unpack unpack,
            List<Marshallable> contents) {
        super(header, unpack, contents);
    }
    @Override
	public YYProtoHeader getHeader() {
		return (YYProtoHeader) header;
	}

}
