// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.util;

/** Shared base of the unsigned values: the value is kept in a long, masked to its width. */
abstract class Unsigned {
	protected final long value;

	Unsigned(long value, long mask) {
		this.value = value & mask;
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Unsigned) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toUnsignedString(value);
	}
}
