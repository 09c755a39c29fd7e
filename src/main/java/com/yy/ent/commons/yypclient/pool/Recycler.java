/*
 * Keeps recycled objects in a stack per uri. Each object belongs to a Handle that records the uri
 * of its latest get, so recycle files the object back under that key. Both methods lock the pool.
 */
package com.yy.ent.commons.yypclient.pool;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * 对象池：get优先返回曾为同一uri服务、已回收的对象，否则返回任一回收对象，都没有则newObject
 */
public abstract class Recycler<T> {

	public static final class Handle<T> {
		private T value;
		private Object uri;
	}

	private final Map<Object, Deque<Handle<T>>> recycled = new HashMap<Object, Deque<Handle<T>>>();

	protected abstract T newObject(Handle<T> handle);

	public synchronized T get(Object uri) {
		Deque<Handle<T>> handles = recycled.get(uri);
		// The fallback scans in HashMap order, so which other uri's object is taken is not fixed.
		if (handles == null || handles.isEmpty()) {
			handles = null;
			for (Deque<Handle<T>> other : recycled.values()) {
				if (!other.isEmpty()) {
					handles = other;
					break;
				}
			}
		}
		Handle<T> handle;
		if (handles != null) {
			handle = handles.pop();
		} else {
			// The handle is created before newObject, so the new object can hold its handle and
			// pass it to recycle.
			handle = new Handle<T>();
			handle.value = newObject(handle);
		}
		// Each get overwrites the uri, so the object is recycled under the uri it last served.
		handle.uri = uri;
		return handle.value;
	}

	/**
	 * 回收get得到的对象；不是从池里取的对象（handle为null）不回收
	 */
	public synchronized void recycle(T obj, Handle<T> handle) {
		if (handle == null) {
			return;
		}
		Deque<Handle<T>> handles = recycled.get(handle.uri);
		if (handles == null) {
			handles = new ArrayDeque<Handle<T>>();
			recycled.put(handle.uri, handles);
		}
		// Push and pop make reuse last-in, first-out.
		handles.push(handle);
	}
}
