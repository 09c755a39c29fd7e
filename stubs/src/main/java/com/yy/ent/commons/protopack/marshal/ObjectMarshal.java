// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.annotation.BeanMarshalFactory;
import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

import java.lang.reflect.Field;

/** A bean: its fields in declaration order, each by the marshal of its type. */
public class ObjectMarshal implements Marshallable {
	private final Object obj;

	public ObjectMarshal(Object obj) {
		this.obj = obj;
	}

	public Object getObj() {
		return obj;
	}

	public void marshal(Pack pack) {
		try {
			for (Field field : BeanMarshalFactory.fields(obj.getClass())) {
				DataMarshal.of(field.getType(), field.get(obj)).marshal(pack);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void unmarshal(Unpack unpack) {
		try {
			for (Field field : BeanMarshalFactory.fields(obj.getClass())) {
				Marshallable value = DataMarshal.of(field.getType(), null);
				value.unmarshal(unpack);
				field.set(obj, DataMarshal.valueOf(value));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return String.valueOf(obj);
	}
}
