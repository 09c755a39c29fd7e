// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

public class BooleanMarshal extends DataMarshal<Boolean> {
	public BooleanMarshal() {
	}

	public BooleanMarshal(Boolean data) {
		super(data);
	}

	public void marshal(Pack pack) {
		pack.putByte((byte) (data ? 1 : 0));
	}

	public void unmarshal(Unpack unpack) {
		data = unpack.popByte() != 0;
	}
}
