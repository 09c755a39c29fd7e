// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.util;

/** An unsigned 16-bit value. */
public class Ushort extends Unsigned {
	public Ushort(int value) {
		super(value, 0xFFFFL);
	}
}
