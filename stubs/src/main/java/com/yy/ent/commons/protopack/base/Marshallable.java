// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.base;

/** A value that writes itself to a Pack and reads itself back from an Unpack. */
public interface Marshallable {
	void marshal(Pack pack);

	void unmarshal(Unpack unpack);
}
