// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.protopack.util.Uint;

public class UintMarshal extends DataMarshal<Uint> {
	public UintMarshal() {
	}

	public UintMarshal(Uint data) {
		super(data);
	}

	public void marshal(Pack pack) {
		pack.putInt(data.intValue());
	}

	public void unmarshal(Unpack unpack) {
		data = unpack.popUInt();
	}
}
