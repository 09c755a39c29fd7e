/*
 * Wraps a decoded response and keeps its header in a public field, which getHeader returns instead
 * of the parent's. setHeader writes both the parent field and this one so they stay equal.
 */
package com.yy.ent.commons.yypclient.adapter;

import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.yypclient.protocol.YYProtoHeader;

import java.util.List;

/**
 * response 类
 */
public class ClientResponse extends AbstractResponse {

	public YYProtoHeader header;

	public ClientResponse(YYProtoHeader header, Unpack unpack) {
		super(header, unpack);
		this.header = header;
	}

	public ClientResponse(YYProtoHeader header, Unpack unpack, Marshallable... contents) {
		super(header, unpack, contents);
		this.header = header;
	}

	public ClientResponse(YYProtoHeader header, Unpack unpack, List<Marshallable> contents) {
		super(header, unpack, contents);
		this.header = header;
	}

	/**
	 * Builds a new Unpack over rsp's buffer and then copies rsp's header field. The header passed
	 * to the parent here is null.
	 */
	public ClientResponse(ClientResponse rsp) {
		this(null, new Unpack(rsp.getUnpack().getBuffer()));
		this.header = rsp.header;
	}

	@Override
	public YYProtoHeader getHeader() {
		return header;
	}

	public void setHeader(YYProtoHeader header) {
		super.header = header;
		this.header = header;
	}
}
