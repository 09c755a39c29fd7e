// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

public class IntegerMarshal extends DataMarshal<Integer> {
	public IntegerMarshal() {
	}

	public IntegerMarshal(Integer data) {
		super(data);
	}

	public void marshal(Pack pack) {
		pack.putInt(data);
	}

	public void unmarshal(Unpack unpack) {
		data = unpack.popInt();
	}
}
