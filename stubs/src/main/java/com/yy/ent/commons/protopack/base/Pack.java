// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable little-endian writer. */
public class Pack {
	private ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
	private int mark;
	private Object attachment;

	private ByteBuffer room(int size) {
		if (buffer.remaining() < size) {
			ByteBuffer grown = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + size));
			buffer.flip();
			buffer = grown.order(ByteOrder.LITTLE_ENDIAN).put(buffer);
		}
		return buffer;
	}

	public Pack putByte(byte value) {
		room(1).put(value);
		return this;
	}

	public Pack putShort(short value) {
		room(2).putShort(value);
		return this;
	}

	public Pack putInt(int value) {
		room(4).putInt(value);
		return this;
	}

	public Pack putLong(long value) {
		room(8).putLong(value);
		return this;
	}

	/** Raw bytes, with no length before them. */
	public Pack putFetch(byte[] bytes) {
		room(bytes.length).put(bytes);
		return this;
	}

	/** A uint16 length, then the UTF-8 bytes. */
	public Pack putVarstr(String value) {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		return putShort((short) bytes.length).putFetch(bytes);
	}

	/** The written bytes, ready to read. */
	public ByteBuffer getBuffer() {
		return ByteBuffer.wrap(Arrays.copyOf(buffer.array(), buffer.position())).order(ByteOrder.LITTLE_ENDIAN);
	}

	public void mark() {
		mark = buffer.position();
	}

	/** Back to the mark, or to the start. */
	public void reset() {
		buffer.position(mark);
	}

	public Object getAttachment() {
		return attachment;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	@Override
	public String toString() {
		return "Pack" + Arrays.toString(getBuffer().array());
	}
}
