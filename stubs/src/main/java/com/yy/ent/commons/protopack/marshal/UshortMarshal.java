// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.protopack.util.Ushort;

public class UshortMarshal extends DataMarshal<Ushort> {
	public UshortMarshal() {
	}

	public UshortMarshal(Ushort data) {
		super(data);
	}

	public void marshal(Pack pack) {
		pack.putShort((short) data.intValue());
	}

	public void unmarshal(Unpack unpack) {
		data = new Ushort(unpack.popShort());
	}
}
