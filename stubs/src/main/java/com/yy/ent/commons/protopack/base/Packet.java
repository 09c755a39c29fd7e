// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A header and its contents, written to a Pack or read from an Unpack. */
public class Packet {
	protected Header header;
	protected Pack pack = new Pack();
	protected Unpack unpack;
	protected List<Marshallable> contents = new ArrayList<Marshallable>();

	public Packet() {
	}

	public Packet(Header header) {
		this.header = header;
	}

	public Packet(Header header, Marshallable... contents) {
		this(header, Arrays.asList(contents));
	}

	public Packet(Header header, List<Marshallable> contents) {
		this.header = header;
		this.contents.addAll(contents);
	}

	public Packet(Header header, Unpack unpack) {
		this.header = header;
		this.unpack = unpack;
	}

	public Packet(Header header, Unpack unpack, Marshallable... contents) {
		this(header, unpack, Arrays.asList(contents));
	}

	public Packet(Header header, Unpack unpack, List<Marshallable> contents) {
		this(header, contents);
		this.unpack = unpack;
	}

	/** Writes the header, then the contents in list order. */
	public void marshal(Pack p) {
		if (header != null) {
			header.marshal(p);
		}
		marshalContent(p);
	}

	public void marshalContent(Pack p) {
		for (Marshallable content : contents) {
			content.marshal(p);
		}
	}

	public void marshal() {
		marshal(pack);
	}

	public void marshalHeader() {
		header.marshal(pack);
	}

	public void unmarshalHeader() {
		if (header != null) {
			header.unmarshal(unpack);
		}
	}

	/** Reads the header, then fills each given content in order. */
	public void unmarshal() {
		unmarshalHeader();
		unmarshalContent(unpack);
	}

	public void unmarshalContent(Unpack u) {
		for (Marshallable content : contents) {
			content.unmarshal(u);
		}
	}

	public void putContent(Marshallable content) {
		contents.add(content);
	}

	public void popContent(Marshallable content, Unpack u) {
		content.unmarshal(u);
	}

	public List<Marshallable> getContents() {
		return contents;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}
}
