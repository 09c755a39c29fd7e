/*
 * Wraps a response whose body is JSON text and parses it lazily. The first getJsonValue, getString
 * or getInt call pops every remaining byte as a String and parses it into jsonValue. Later calls
 * read the cached object.
 */
package com.yy.ent.commons.yypclient.adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.ent.commons.protopack.base.Header;
import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.yypclient.protocol.JSONPProtoHeader;

import java.util.List;

public class JSONPClientResponse extends Packet {
	
	private JSONObject jsonValue = null;
	
    public JSONPClientResponse(Header header, Unpack unpack) {
		super(header, unpack);
		unmarshalHeader();
	}

	public JSONPClientResponse(Header header, Unpack unpack, Marshallable... contents) {
		super(header, unpack, contents);
		unmarshal();
	}

	public JSONPClientResponse(Header header, Unpack unpack, List<Marshallable> contents) {
		super(header, unpack, contents);
		unmarshal();
	}

	/* (non-Javadoc)
	 * @see com.yy.ent.commons.protopack.base.Packet#getHeader()
	 */
	@Override
	public JSONPProtoHeader getHeader() {
		return (JSONPProtoHeader) header;
	}

	public void popContent(){
		jsonValue = JSON.parseObject(this.popString());
	}
	
	public JSONObject getJsonObject(){
		return this.jsonValue;
	}
	
	public String popString(){
		// Decodes with the platform default charset, not an explicit one.
		return new String(unpack.popFetch(unpack.getOriBuffer().remaining()));
	}
	
	/**
	 * Shares rsp's buffer through a new Unpack and copies its header after construction.
	 */
	public JSONPClientResponse(JSONPClientResponse rsp) {
		this(null, new Unpack(rsp.getUnpack().getBuffer()));
		this.header = rsp.header;
	}
	
	public Unpack getUnpack() {
		return this.unpack;
	}
	
	public <T> T getJsonValue(String key, Class<T> clazz){
		if (jsonValue == null) {
			popContent();
		}
		if (jsonValue != null) {
			return jsonValue.getObject(key, clazz);
		}
		return null;
	}
	
	public String getString(String key){
		if (jsonValue == null) {
			popContent();
		}
		if (jsonValue != null) {
			return jsonValue.getString(key);
		}
		return null;
	}
	
	/**
	 * Returns 0 both when nothing could be parsed and, through getIntValue, when the key is
	 * absent, so 0 cannot tell these cases apart.
	 */
	public int getInt(String key) {
		if (jsonValue == null) {
			popContent();
		}
		if (jsonValue != null) {
			return jsonValue.getIntValue(key);
		}
		return 0;
	}
	
}
