// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

public class LongMarshal extends DataMarshal<Long> {
	public LongMarshal() {
	}

	public LongMarshal(Long data) {
		super(data);
	}

	public void marshal(Pack pack) {
		pack.putLong(data);
	}

	public void unmarshal(Unpack unpack) {
		data = unpack.popLong();
	}
}
