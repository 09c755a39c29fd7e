/*
 * Header for a protocol message that carries all its fields as one JSON text. marshal serializes
 * the whole object with fastjson and writes it into a Pack as a single variable-length string.
 * unmarshal reads that string back and fills the fields of this same instance in place. The
 * marshal and unmarshal pair must match, since each side expects exactly one varstr.
 */
package com.yy.ent.commons.yypclient.protocol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.yy.ent.commons.protopack.base.Header;
import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

import java.util.List;
import java.util.Map;

@JSONType
public class JSONPProtoHeader implements Header{
	public String uri;
	/**
	 * A header built from the uri alone keeps these defaults: resCode 200, msgId 0 and zip 0.
	 */
	public short resCode = 200;
	public long msgId = 0;
	protected String resUri;
	protected List<String> ipRoute;
	protected int zip = 0;
	protected String source;
	protected Map<String,String> extend;

	public JSONPProtoHeader(){}

	public JSONPProtoHeader(String uri, short resCode, long msgId,
			List<String> ipRoute) {
		super();
		this.uri = uri;
		this.resCode = resCode;
		this.msgId = msgId;
		this.ipRoute = ipRoute;
	}

	public JSONPProtoHeader(String uri) {
		super();
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public short getResCode() {
		return resCode;
	}

	public void setResCode(short resCode) {
		this.resCode = resCode;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public String getResUri() {
		return resUri;
	}

	public void setResUri(String resUri) {
		this.resUri = resUri;
	}

	public List<String> getIpRoute() {
		return ipRoute;
	}

	public void setIpRoute(List<String> ipRoute) {
		this.ipRoute = ipRoute;
	}

	public int getZip() {
		return zip;
	}

	public void setZip(int zip) {
		this.zip = zip;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Map<String,String> getExtend(){
		return extend;
	}
	public void setExtend(Map<String,String> extend){
		this.extend = extend;
	}

	@Override
	public String toString() {
		// When ipRoute is null the size prints as null instead of throwing.
		return "json uri="+uri+",res_code="+resCode+",msgId="+msgId+",ip_route_size="+ (ipRoute != null ? ipRoute.size() : null);
	}

	@Override
	public void marshal(Pack pack) {
		// fastjson includes the public fields and the getX properties, so every field that has a
		// getter goes into the JSON text.
		String data = JSON.toJSONString(this);
		pack.putVarstr(data);
	}

	@Override
	public void unmarshal(Unpack unpack) {
		String data = unpack.popVarstr();
		DefaultJSONParser parser = new DefaultJSONParser(data);
		// parseObject(this) writes into the existing instance rather than creating a new one, so
		// fields absent from the JSON keep their current values.
		parser.parseObject(this);
		// This resolves the references collected while parsing; it must run before close so those
		// targets are still available.
		parser.handleResovleTask(this);
		parser.close();
	}

	public String uri() {
		return uri;
	}
}
