// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.util;

/** An unsigned 64-bit value, kept in the bits of a long. */
public class Ulong extends Unsigned {
	public Ulong(long value) {
		super(value, -1L);
	}
}
