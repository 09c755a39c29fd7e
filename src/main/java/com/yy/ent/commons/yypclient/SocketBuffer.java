/*
 * Holds one little-endian read buffer that grows to fit a large packet and later shrinks back to
 * 1024 bytes.
 */
package com.yy.ent.commons.yypclient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * NonBlockingClient的读缓冲区，两次读之间处于写模式；包比缓冲区大时临时扩容
 */
public class SocketBuffer {
	private static final int DEFAULT_CAPACITY = 1024;

	private ByteBuffer readBuffer = allocate(DEFAULT_CAPACITY);

	private static ByteBuffer allocate(int capacity) {
		return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
	}

	public ByteBuffer getReadBuffer() {
		return readBuffer;
	}

	/**
	 * 读模式下调用：保证compact之后能容纳need字节，未读数据保留
	 */
	public void incCapacity(int need) {
		if (readBuffer.capacity() < need) {
			// The new buffer is exactly need bytes, and put copies only the unread bytes; for
			// example, a 1024-byte buffer with need 3000 becomes 3000 bytes.
			ByteBuffer buf = allocate(need);
			buf.put(readBuffer);
			// Flip leaves the new buffer in read mode, the same state the caller had.
			buf.flip();
			readBuffer = buf;
		}
	}

	/**
	 * 写模式下调用：把扩容过的缓冲区还原到初始大小，已有数据不丢
	 */
	public void decCapacity() {
		// Shrinks only when the bytes written so far fit in 1024; otherwise the copy would
		// overflow.
		if (readBuffer.capacity() > DEFAULT_CAPACITY && readBuffer.position() <= DEFAULT_CAPACITY) {
			readBuffer.flip();
			// Flip, then put copies bytes 0..position and leaves the new buffer in write mode.
			readBuffer = allocate(DEFAULT_CAPACITY).put(readBuffer);
		}
	}

	public void clear() {
		readBuffer.clear();
	}
}
