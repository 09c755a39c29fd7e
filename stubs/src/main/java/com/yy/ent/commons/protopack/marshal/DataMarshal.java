// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.util.Uint;
import com.yy.ent.commons.protopack.util.Ulong;
import com.yy.ent.commons.protopack.util.Ushort;

/**
 * Base of the marshals that carry one value in {@code data}, and the rule that picks the marshal of a list, map or bean
 * element from its type.
 */
abstract class DataMarshal<T> implements Marshallable {
	public T data;

	DataMarshal() {
	}

	DataMarshal(T data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return String.valueOf(data);
	}

	/** The marshal for a value of the given type; value is null when it is to be popped. */
	static Marshallable of(Class<?> type, Object value) {
		if (type == Integer.class || type == int.class) {
			return new IntegerMarshal((Integer) value);
		} else if (type == Long.class || type == long.class) {
			return new LongMarshal((Long) value);
		} else if (type == Short.class || type == short.class) {
			return new ShortMarshal((Short) value);
		} else if (type == Byte.class || type == byte.class) {
			return new ByteMarshal((Byte) value);
		} else if (type == Boolean.class || type == boolean.class) {
			return new BooleanMarshal((Boolean) value);
		} else if (type == String.class) {
			return new StringMarshal((String) value);
		} else if (type == Uint.class) {
			return new UintMarshal((Uint) value);
		} else if (type == Ushort.class) {
			return new UshortMarshal((Ushort) value);
		} else if (type == Ulong.class) {
			return new UlongMarshal((Ulong) value);
		} else if (type == byte[].class) {
			return new ByteArrayMarshal((byte[]) value);
		}
		try {
			Object target = value != null ? value : type.newInstance();
			return target instanceof Marshallable ? (Marshallable) target : new ObjectMarshal(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no marshal for " + type, e);
		}
	}

	/** The value that a marshal from {@link #of} holds. */
	static Object valueOf(Marshallable marshal) {
		if (marshal instanceof DataMarshal) {
			return ((DataMarshal<?>) marshal).data;
		}
		return marshal instanceof ObjectMarshal ? ((ObjectMarshal) marshal).getObj() : marshal;
	}
}
