/*
 * Packet whose header is always a YYProtoHeader when it is built through the typed constructors.
 * The contents are given as varargs or a list, or are read from an Unpack, and everything is
 * handed to Packet.
 */
package com.yy.ent.commons.yypclient.protocol;

import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.base.Unpack;

import java.util.List;

public class YYProtoPacket extends Packet{


	public YYProtoPacket(){

	}

	public YYProtoPacket(YYProtoHeader header)
	{
		super(header);
	}

	public YYProtoPacket(int uri, short resCode, Marshallable... contents)
	{
		// Builds the header from the integer uri and resCode, so callers need no header object.
		super(new YYProtoHeader(uri,resCode),contents);
	}

	public YYProtoPacket(YYProtoHeader header, Marshallable... contents)
	{
		super(header,contents);
	}

	public YYProtoPacket(YYProtoHeader header, Unpack unpack)
	{
		super(header,unpack);
	}

	public YYProtoPacket(YYProtoHeader header, List<Marshallable> contents)
	{
		super(header,contents);
	}

	public YYProtoPacket(YYProtoHeader header, Unpack unpack, List<Marshallable> contents)
	{
		super(header,unpack,contents);
	}

	public YYProtoPacket(YYProtoHeader header, Unpack unpack, Marshallable... contents)
	{
		super(header,unpack,contents);
	}

	public YYProtoHeader getHeader()
	{
		// The cast relies on header holding a YYProtoHeader, which the typed constructors and
		// setHeader guarantee.
		return (YYProtoHeader)header;
	}

	public void setHeader(YYProtoHeader header)
	{
		this.header = header;
	}

	@Override
	public String toString() {
		YYProtoHeader header = getHeader();
		StringBuilder sb = new StringBuilder(super.toString()+" YYProtoPacket head:"+header.toString()+" content: ");
		List<Marshallable> mars = getContents();
		for(Marshallable mar : mars)
		{
			sb.append(mar.toString()+",");
		}
		// The whole packet is encoded into a fresh Pack so the text shows the wire bytes. Every
		// toString call therefore repeats the full marshal work and needs a non-null header and
		// contents.
		Pack p = new Pack();
		this.marshal(p);
		sb.append(" and buffer "+p.toString());
		return sb.toString();
	}
}
