// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.util;

/** An unsigned 32-bit value. */
public class Uint extends Unsigned {
	public Uint(long value) {
		super(value, 0xFFFFFFFFL);
	}
}
