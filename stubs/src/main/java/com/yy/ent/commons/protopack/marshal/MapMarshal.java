// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Unpack;

import java.util.HashMap;
import java.util.Map;

/** A uint32 count, then each key and value by the marshal of its type. */
public class MapMarshal<K, V> implements Marshallable {
	public Map<K, V> data;
	private final Class<K> keyClazz;
	private final Class<V> valueClazz;

	public MapMarshal(Class<K> keyClazz, Class<V> valueClazz) {
		this(null, keyClazz, valueClazz);
	}

	public MapMarshal(Map<K, V> data, Class<K> keyClazz, Class<V> valueClazz) {
		this.data = data;
		this.keyClazz = keyClazz;
		this.valueClazz = valueClazz;
	}

	protected Map<K, V> newMap() {
		return new HashMap<K, V>();
	}

	public void marshal(Pack pack) {
		pack.putInt(data.size());
		for (Map.Entry<K, V> entry : data.entrySet()) {
			DataMarshal.of(keyClazz, entry.getKey()).marshal(pack);
			DataMarshal.of(valueClazz, entry.getValue()).marshal(pack);
		}
	}

	@SuppressWarnings("unchecked")
	public void unmarshal(Unpack unpack) {
		int size = unpack.popInt();
		data = newMap();
		for (int i = 0; i < size; i++) {
			Marshallable key = DataMarshal.of(keyClazz, null);
			key.unmarshal(unpack);
			Marshallable value = DataMarshal.of(valueClazz, null);
			value.unmarshal(unpack);
			data.put((K) DataMarshal.valueOf(key), (V) DataMarshal.valueOf(value));
		}
	}

	@Override
	public String toString() {
		return String.valueOf(data);
	}
}
