// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.protopack.util.Ulong;

public class UlongMarshal extends DataMarshal<Ulong> {
	public UlongMarshal() {
	}

	public UlongMarshal(Ulong data) {
		super(data);
	}

	public void marshal(Pack pack) {
		pack.putLong(data.longValue());
	}

	public void unmarshal(Unpack unpack) {
		data = new Ulong(unpack.popLong());
	}
}
