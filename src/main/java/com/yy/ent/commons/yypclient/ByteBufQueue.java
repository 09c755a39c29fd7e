/*
 * Queues outgoing frames for a consumer that works on one buffer at a time. add either builds the
 * same 4-byte little-endian header as BlockingClient.sendPacket (total length with header, plus
 * protocol type from the attachment) or enqueues a prebuilt buffer. getCurBuf takes the head and
 * keeps returning it until removeCur releases it.
 */
package com.yy.ent.commons.yypclient;

import com.yy.ent.commons.protopack.util.ProtocolValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;

public class ByteBufQueue {
	private ByteBuffer curBuf;
	private LinkedBlockingQueue<ByteBuffer> bufQueue;
	private static final int QUEUE_SIZE = 10000;

	public ByteBufQueue() {
		// Bounded to 10000 buffers; LinkedBlockingQueue.add throws IllegalStateException when the
		// queue is full.
		bufQueue = new LinkedBlockingQueue<ByteBuffer>(QUEUE_SIZE);
	}

	public ByteBufQueue(int size) {
		bufQueue = new LinkedBlockingQueue<ByteBuffer>(size);
	}

	public void add(byte[] bytes, int offset, int length, String attachment) {
		ByteBuffer buf = ByteBuffer.wrap(bytes, offset, length);
		add(buf, attachment);
	}

	public void add(ByteBuffer data, Object attachment) {
		ByteBuffer out = ByteBuffer.allocate(data.limit() - data.position() + 4);
		out.order(ByteOrder.LITTLE_ENDIAN);
		int len = data.limit() - data.position() + 4;
		byte protoType = 0;
		if (attachment != null) {
			protoType = Byte.parseByte(attachment.toString());
		}
		int nFirstValue = ProtocolValue.combine(len, protoType);
		out.putInt(nFirstValue);
		out.put(data);
		bufQueue.add(out);
	}

	public void add(ByteBuffer data) {
		bufQueue.add(data);
	}

	public ByteBuffer getCurBuf() {
		if (curBuf == null) {
			// poll returns null on an empty queue, so callers get null when nothing is pending.
			curBuf = bufQueue.poll();
		}
		return curBuf;
	}

	public void removeCur() {
		if (curBuf != null) {
			curBuf = null;
		}
	}

	public int size() {
		return bufQueue.size();
	}

	public void clear() {
		bufQueue.clear();
		bufQueue = null;
	}
}
