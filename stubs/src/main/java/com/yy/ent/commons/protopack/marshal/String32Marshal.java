// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

import java.nio.charset.StandardCharsets;

/** A string with a uint32 length. */
public class String32Marshal extends DataMarshal<String> {
	public String32Marshal() {
	}

	public String32Marshal(String data) {
		super(data);
	}

	public void marshal(Pack pack) {
		new ByteArrayMarshal(data.getBytes(StandardCharsets.UTF_8)).marshal(pack);
	}

	public void unmarshal(Unpack unpack) {
		ByteArrayMarshal bytes = new ByteArrayMarshal();
		bytes.unmarshal(unpack);
		data = new String(bytes.data, StandardCharsets.UTF_8);
	}
}
