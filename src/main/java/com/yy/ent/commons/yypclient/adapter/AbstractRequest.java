/*
 * Request packet whose typed put methods each wrap one value in its marshaller and append it with
 * putContent, so the order of fields on the wire is the order of the calls. Constructors given
 * contents marshal them at once and may throw; the header-only constructor marshals just the
 * header. The deprecated property helpers build nested structures from the same primitives, each
 * writing an integer count before its elements.
 */
package com.yy.ent.commons.yypclient.adapter;

import com.yy.ent.commons.base.dto.OrderMapProperty;
import com.yy.ent.commons.base.dto.Property;
import com.yy.ent.commons.protopack.annotation.BeanMarshalFactory;
import com.yy.ent.commons.protopack.base.Header;
import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Pack;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.base.Request;
import com.yy.ent.commons.protopack.marshal.BooleanMarshal;
import com.yy.ent.commons.protopack.marshal.ByteArrayMarshal;
import com.yy.ent.commons.protopack.marshal.ByteMarshal;
import com.yy.ent.commons.protopack.marshal.IntegerMarshal;
import com.yy.ent.commons.protopack.marshal.ListMarshal;
import com.yy.ent.commons.protopack.marshal.LongMarshal;
import com.yy.ent.commons.protopack.marshal.MapMarshal;
import com.yy.ent.commons.protopack.marshal.ObjectMarshal;
import com.yy.ent.commons.protopack.marshal.ShortMarshal;
import com.yy.ent.commons.protopack.marshal.String32Marshal;
import com.yy.ent.commons.protopack.marshal.StringMarshal;
import com.yy.ent.commons.protopack.marshal.UintMarshal;
import com.yy.ent.commons.protopack.marshal.UlongMarshal;
import com.yy.ent.commons.protopack.marshal.UshortMarshal;
import com.yy.ent.commons.protopack.util.Uint;
import com.yy.ent.commons.protopack.util.Ulong;
import com.yy.ent.commons.protopack.util.Ushort;

import java.util.List;
import java.util.Map;

public class AbstractRequest extends Packet implements Request {
	public int uri;

	public AbstractRequest() {
	}

	public AbstractRequest(Header header) {
		// The header is marshalled during construction; body fields come only from later put
		// calls.
		super(header);
		marshalHeader();
	}

	/**
	 * List<T>中的T必须为Marshallable的子类
	 *
	 * @throws Exception
	 */
	public AbstractRequest(Header header, Marshallable... contents) throws Exception {
		super(header, contents);
		marshal();
	}

	public AbstractRequest(Header header, List<Marshallable> contents) throws Exception {
		super(header, contents);
		marshal();
	}

	public Pack getPack() {
		return this.pack;
	}
	
	public void putBoolean(Boolean bool) {
		putContent(new BooleanMarshal(bool));
	}

	public void putByte(Byte byt) {
		putContent(new ByteMarshal(byt));
	}

	public void putBytes(byte[] byts) {
		putContent(new ByteArrayMarshal(byts));
	}

	public void putInteger(Integer integer) {
		putContent(new IntegerMarshal(integer));
	}

	public void putLong(Long lng) {
		putContent(new LongMarshal(lng));
	}

	public void putShort(Short sht) {
		putContent(new ShortMarshal(sht));
	}

	public void putString(String str) {
		putContent(new StringMarshal(str));
	}
	public void putString32(String str) {
		putContent(new String32Marshal(str));
	}

	public void putUint(Uint uint) {
		putContent(new UintMarshal(uint));

	}
	public void putUshort(Ushort usht) {
		putContent(new UshortMarshal(usht));
	}

	public void putUlong(Ulong ulong) {
		putContent(new UlongMarshal(ulong));
	}

	/*
	 * set mutiple list elements
	 */
	public <T> void putList(List<T> list, Class<T> primitiveClazz) {
		// primitiveClazz tells ListMarshal the element type, e.g. putList(ids, Long.class) for a
		// List<Long>.
		putContent(new ListMarshal<T>(list, primitiveClazz));
	}
	public <K, V> void putMap(Map<K, V> map, Class<K> primitiveClazzK, Class<V> primitiveClazzV) {
		putContent(new MapMarshal<K, V>(map, primitiveClazzK, primitiveClazzV));
	}
	
	/**
	 * 可以装载包内对象例如:Mbean
	 */
	public void putMarshall(Marshallable mar) {
		putContent(mar);
	}

	
	public void putBeanMarshal(Object marshallBean) throws IllegalArgumentException {
		// An object that BeanMarshalFactory does not accept is rejected before anything is
		// written, so a failed call leaves the request unchanged.
		if (!BeanMarshalFactory.ifMarshallBeanCheck(marshallBean)) {
			throw new IllegalArgumentException("obj is not marshallBean!");
		}
		putContent(new ObjectMarshal(marshallBean));
	}


	@Deprecated
	public void putProperty(Property prop) {
		// Writes the property as a String-to-String map, the same form popProperty reads back with
		// popMap(String.class, String.class).
		putContent(new MapMarshal<String, String>(prop, String.class, String.class));
	}

	@SuppressWarnings("unused")
	@Deprecated
	public void putListProperty(List<Property> prop) {

		// Layout is an integer count, then one String map per element; an empty list writes just
		// 0.
		int size = prop.size();
		this.putInteger(size);

		for (Property p : prop) {
			this.putProperty(p);
		}

	}

	@SuppressWarnings("unused")
	@Deprecated
	public void putOrderMapProperty(OrderMapProperty data) {

		// Writes a count, then for each key its string followed by its property map, in keySet
		// iteration order; popOrderMapProperty reads this same layout.
		int size = data.size();
		this.putInteger(size);

		for (String key : data.keySet()) {
			Property prop = data.get(key);
			this.putString(key);
			this.putProperty(prop);
		}
	}

	@SuppressWarnings("unused")
	@Deprecated
	public void putListOrderMapProperty(List<OrderMapProperty> data) {

		// Writes the count of ordered maps, then each one in list order; e.g. two maps write 2
		// followed by two nested count-key-map blocks.
		int size = data.size();
		this.putInteger(size);

		for (OrderMapProperty or : data) {
			this.putOrderMapProperty(or);
		}
	}
}
