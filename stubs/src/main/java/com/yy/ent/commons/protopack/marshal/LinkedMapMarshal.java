// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.marshal;

import java.util.LinkedHashMap;
import java.util.Map;

/** A MapMarshal that keeps the order in which the entries came. */
public class LinkedMapMarshal<K, V> extends MapMarshal<K, V> {
	public LinkedMapMarshal(Class<K> keyClazz, Class<V> valueClazz) {
		super(keyClazz, valueClazz);
	}

	@Override
	protected Map<K, V> newMap() {
		return new LinkedHashMap<K, V>();
	}
}
