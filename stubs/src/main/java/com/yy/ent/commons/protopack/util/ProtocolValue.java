// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.util;

/**
 * The first uint32 of a frame: the protocol type in the top 4 bits, the frame length in the low 28.
 */
public class ProtocolValue {
	private static final int LEN_BITS = 28;
	private static final int LEN_MASK = (1 << LEN_BITS) - 1;

	public static int combine(int len, int protoType) {
		return (protoType << LEN_BITS) | (len & LEN_MASK);
	}

	/** @return {protoType, len} */
	public static int[] parse(int value) {
		return new int[] { value >>> LEN_BITS, value & LEN_MASK };
	}
}
