// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

public class ByteMarshal extends DataMarshal<Byte> {
	public ByteMarshal() {
	}

	public ByteMarshal(Byte data) {
		super(data);
	}

	public void marshal(Pack pack) {
		pack.putByte(data);
	}

	public void unmarshal(Unpack unpack) {
		data = unpack.popByte();
	}
}
