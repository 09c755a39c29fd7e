/*
 * Builds outgoing requests whose body is a single JSON object, collected with put or set and
 * written into the pack as UTF-8 text by marshalContent. Instances come from the public
 * constructors or from a pool. recycle clears the contents, the JSON object and the pack before
 * returning an instance. fromPool installs a fresh header when the uri differs.
 */
package com.yy.ent.commons.yypclient.adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.exception.PackException;
import com.yy.ent.commons.yypclient.pool.Recycler;
import com.yy.ent.commons.yypclient.protocol.JSONPProtoHeader;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class JSONPClientRequest extends Packet {
	private Recycler.Handle<JSONPClientRequest> handle = null;

	public String uri;

	private static final Recycler<JSONPClientRequest> recycler = new Recycler<JSONPClientRequest>() {

		@Override
		protected JSONPClientRequest newObject(Recycler.Handle<JSONPClientRequest> handle) {
			return new JSONPClientRequest(handle);
		}
	};

	public void recycle() {
		contents.clear();
		json.clear();
		pack.reset();
		recycler.recycle(this, handle);
	}

	public static JSONPClientRequest fromPool(String uri) {
		JSONPClientRequest req = recycler.get(uri);
		// This is a reference comparison, so only the identical String instance skips the header
		// reset.
		if (req.uri == uri) {
			return req;
		}
		req.setHeader(new JSONPProtoHeader(uri));
		req.pack.mark();
		req.uri = uri;
		return req;
	}

	private JSONPClientRequest(Recycler.Handle<JSONPClientRequest> handle) {
		this.handle = handle;
	}
	
	public JSONPClientRequest(JSONPProtoHeader header) {
		super(header);
		this.uri = header.getUri();
		this.pack.setAttachment(1);
	}

	public JSONPClientRequest(String uri,short resCode, int msgId,List<String> ipRouters) {
		this(new JSONPProtoHeader(uri,resCode,msgId,ipRouters));
		this.pack.setAttachment(1);
	}


	public JSONPClientRequest() {

	}
	public JSONPClientRequest(JSONPProtoHeader header, Marshallable... contents) throws Exception {
		super(header, contents);
		this.uri = header.getUri();
		this.pack.setAttachment(1);
	}

	public JSONPClientRequest(JSONPProtoHeader header, List<Marshallable> contents) throws Exception {
		super(header, contents);
		this.uri = header.getUri();
		this.pack.setAttachment(1);
	}
	
	/**
	 * Field initializers run before any constructor body, whatever their position, so put works on
	 * every instance.
	 */
	private JSONObject json = new JSONObject();
	public void put(String key , Object value) {
		json.put(key, value);
	}
	
	/**
	 * Replaces the whole object rather than merging into it. The value must convert to a JSON
	 * object; an array or scalar result fails the cast with ClassCastException.
	 */
	public void set(Object value) {
		json = (JSONObject) JSON.toJSON(value);
	}

	public void unmarshalContent() {
		unmarshalContent(unpack);
	}

	public void marshalContent() {
		marshalContent(pack);
	}

	public void marshalContent(Pack pack){
		try{
			// Every Java platform must support UTF-8, so the PackException wrap only satisfies the
			// checked exception.
			pack.putFetch(json.toJSONString().getBytes("utf-8"));
		}catch (UnsupportedEncodingException codeEx){
			throw new PackException(codeEx);
		}
	}
}
