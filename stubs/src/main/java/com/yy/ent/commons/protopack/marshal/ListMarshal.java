// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

import java.util.ArrayList;
import java.util.List;

/** A uint32 count, then each element by the marshal of its type. */
public class ListMarshal<T> implements Marshallable {
	public List<T> list;
	private final Class<T> clazz;

	public ListMarshal(Class<T> clazz) {
		this(null, clazz);
	}

	public ListMarshal(List<T> list, Class<T> clazz) {
		this.list = list;
		this.clazz = clazz;
	}

	public void marshal(Pack pack) {
		pack.putInt(list.size());
		for (T element : list) {
			DataMarshal.of(clazz, element).marshal(pack);
		}
	}

	@SuppressWarnings("unchecked")
	public void unmarshal(Unpack unpack) {
		int size = unpack.popInt();
		list = new ArrayList<T>(size);
		for (int i = 0; i < size; i++) {
			Marshallable element = DataMarshal.of(clazz, null);
			element.unmarshal(unpack);
			list.add((T) DataMarshal.valueOf(element));
		}
	}

	@Override
	public String toString() {
		return String.valueOf(list);
	}
}
