// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

/** Bytes with a uint32 length. */
public class ByteArrayMarshal extends DataMarshal<byte[]> {
	public ByteArrayMarshal() {
	}

	public ByteArrayMarshal(byte[] data) {
		super(data);
	}

	public void marshal(Pack pack) {
		pack.putInt(data.length).putFetch(data);
	}

	public void unmarshal(Unpack unpack) {
		data = unpack.popFetch(unpack.popInt());
	}
}
