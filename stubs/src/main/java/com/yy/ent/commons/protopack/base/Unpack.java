// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.base;

import com.yy.ent.commons.protopack.util.Uint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** A little-endian reader. */
public class Unpack {
	private final ByteBuffer buffer;
	private Object attachment;

	public Unpack(byte[] bytes) {
		this(ByteBuffer.wrap(bytes));
	}

	public Unpack(ByteBuffer buffer) {
		this.buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	public byte popByte() {
		return buffer.get();
	}

	public short popShort() {
		return buffer.getShort();
	}

	public int popInt() {
		return buffer.getInt();
	}

	public Uint popUInt() {
		return new Uint(buffer.getInt());
	}

	public long popLong() {
		return buffer.getLong();
	}

	/** The next {@code size} raw bytes. */
	public byte[] popFetch(int size) {
		byte[] bytes = new byte[size];
		buffer.get(bytes);
		return bytes;
	}

	/** A uint16 length, then the UTF-8 bytes. */
	public String popVarstr() {
		return new String(popFetch(popShort() & 0xFFFF), StandardCharsets.UTF_8);
	}

	/** The live buffer: its position is what has been read so far. */
	public ByteBuffer getOriBuffer() {
		return buffer;
	}

	/** The unread rest, as a buffer of its own that shares the bytes. */
	public ByteBuffer getBuffer() {
		return buffer.slice();
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}
}
