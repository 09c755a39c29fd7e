/*
 * Response packet that reads typed fields from the server's Unpack in the order they were written.
 * Each pop method makes an empty marshaller, fills it through popContent from the shared unpack
 * and returns its value. Every call therefore advances the read position, and calls must follow
 * the server's field order. assertResult reads the status code and throws on anything but SUCCESS.
 * The contents constructors unmarshal into supplied marshallers, which getContentData then reads
 * by index.
 */
package com.yy.ent.commons.yypclient.adapter;

import com.yy.ent.commons.base.dto.OrderMapProperty;
import com.yy.ent.commons.base.dto.Property;
import com.yy.ent.commons.protopack.annotation.BeanMarshalFactory;
import com.yy.ent.commons.protopack.base.Header;
import com.yy.ent.commons.protopack.base.Marshallable;
import com.yy.ent.commons.protopack.base.Packet;
import com.yy.ent.commons.protopack.base.Response;
import com.yy.ent.commons.protopack.base.Unpack;
import com.yy.ent.commons.protopack.marshal.BooleanMarshal;
import com.yy.ent.commons.protopack.marshal.ByteArrayMarshal;
import com.yy.ent.commons.protopack.marshal.ByteMarshal;
import com.yy.ent.commons.protopack.marshal.IntegerMarshal;
import com.yy.ent.commons.protopack.marshal.LinkedMapMarshal;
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
import com.yy.ent.commons.yypclient.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractResponse extends Packet implements Response {
	/**
	 * Stays ERROR until assertResult reads a code, so a response that was never checked reports
	 * failure.
	 */
	public int result = ERROR;// 默认是失败的

	public AbstractResponse(Header header, Unpack unpack) {
		super(header, unpack);
		// Only the header is read at construction; body fields stay in the unpack for assertResult
		// and the pop methods.
		unmarshalHeader();
	}

	/**
	 * List<T>中的T必须为Marshallable的子类
	 * 最好使用公共方法 popBeanMarshal(Object marshallBean) 例如:Abc mar = (Abc)response.popBeanMarshal(new Abc());
	 */
	public AbstractResponse(Header header, Unpack unpack, Marshallable... contents) {
		super(header, unpack, contents);
		unmarshal();
	}

	public AbstractResponse(Header header, Unpack unpack, List<Marshallable> contents) {
		super(header, unpack, contents);
		unmarshal();
	}

	public static final int SUCCESS = 0;
	public static final int SERVER_ERROR = 500; //(服务器内部错误) 无法完成请求   
	public static final int NOT_SERVICE = 404; //(未找到) 服务器找不到请求的服务   
	public static final int ERROR = 1; // 通用错误

	public void assertResult() throws BusinessException {
		// Call this only when the status code is the next field, since it consumes a uint from the
		// unpack; e.g. a code of 404 sets result to 404 and throws a BusinessException carrying
		// the header text and 404.
		result = unpack.popUInt().intValue();
		
		if (result != SUCCESS) {
			throw new BusinessException(getHeader().toString(), result);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getContentData(int index) {
		// index selects among the marshallers passed to the constructor, in the order they were
		// given.
		Marshallable marshallable = contents.get(index);
		Object object = null;
		if (marshallable instanceof IntegerMarshal) {
			IntegerMarshal mar = (IntegerMarshal) marshallable;
			object = mar.data;
		} else if (marshallable instanceof LongMarshal) {
			LongMarshal mar = (LongMarshal) marshallable;
			object = mar.data;
		} else if (marshallable instanceof ByteMarshal) {
			ByteMarshal mar = (ByteMarshal) marshallable;
			object = mar.data;
		} else if (marshallable instanceof StringMarshal) {
			StringMarshal mar = (StringMarshal) marshallable;
			object = mar.data;
		} else if (marshallable instanceof BooleanMarshal) {
			BooleanMarshal mar = (BooleanMarshal) marshallable;
			object = mar.data;
		} else if (marshallable instanceof UintMarshal) {
			UintMarshal mar = (UintMarshal) marshallable;
			object = mar.data;
		} else if (marshallable instanceof ListMarshal) {
			ListMarshal<?> mar = (ListMarshal<?>) marshallable;
			object = mar.list;
		} else {
			// Types not listed above, such as ShortMarshal or String32Marshal, come back as the
			// marshaller itself rather than its data.
			object = marshallable;
		}
		
		// The cast is unchecked, so a wrong T fails only where the caller uses the value, as a
		// ClassCastException.
		return (T) object;
	}

	public Byte popByte() {
		ByteMarshal mar = new ByteMarshal();
		popContent(mar, unpack);
		return mar.data;
	}

	public byte[] popBytes() {
		ByteArrayMarshal mar = new ByteArrayMarshal();
		popContent(mar, unpack);
		return mar.data;
	}

	public Integer popInteger() {
		IntegerMarshal mar = new IntegerMarshal();
		popContent(mar, unpack);
		return mar.data;
	}

	/* pop mutiple list elements */
	public <T> List<T> popList(Class<T> clazz) {
		// clazz tells ListMarshal how to decode each element and must match the type the server
		// wrote.
		ListMarshal<T> mar = new ListMarshal<T>(clazz);
		popContent(mar, unpack);
		return mar.list;
	}
	public <K, V> Map<K, V> popMap(Class<K> primitiveClazzK, Class<V> primitiveClazzV) {
		MapMarshal<K, V> mar = new MapMarshal<K, V>(primitiveClazzK, primitiveClazzV);
		popContent(mar, unpack);
		return mar.data;
	}
	public <K, V> Map<K, V> popMap(Class<K> primitiveClazzK, Class<V> primitiveClazzV, boolean ordered) {
		// ordered 参数未使用，总是按 LinkedMapMarshal 解析
		LinkedMapMarshal<K, V> marshal = new LinkedMapMarshal<K, V>(primitiveClazzK, primitiveClazzV);
		popContent(marshal, unpack);
		return marshal.data;
	}
	public <K, V> List<Map<K, V>> popListMap(Class<K> primitiveClazzK, Class<V> primitiveClazzV) {
		
		List<Map<K, V>> ret = new ArrayList<Map<K, V>>();

		// This is the leading count of maps; 0 or a negative count yields an empty list without
		// reading further.
		int size = this.popInteger();

		for (int i = 0; i < size; i++) {
			Map<K, V> mar = this.popMap(primitiveClazzK, primitiveClazzV);

			ret.add(mar);
		}

		return ret;
	}

	public Short popShort() {
		ShortMarshal mar = new ShortMarshal();
		popContent(mar, unpack);
		return mar.data;
	}

	public String popString() {
		StringMarshal mar = new StringMarshal();
		popContent(mar, unpack);
		return mar.data;
	}
	public String popString32() {
		String32Marshal mar = new String32Marshal();
		popContent(mar, unpack);
		return mar.data;
	}

	public Uint popUint() {
		UintMarshal mar = new UintMarshal();
		popContent(mar, unpack);
		return mar.data;
	}

	public Ushort popUshort() {
		UshortMarshal mar = new UshortMarshal();
		popContent(mar, unpack);
		return mar.data;
	}

	public Ulong popUlong() {
		UlongMarshal mar = new UlongMarshal();
		popContent(mar, unpack);
		return mar.data;
	}
	
	public Marshallable popMarshallable(Marshallable mar) {
		// Fills the caller's marshaller in place and returns that same object.
		popContent(mar, unpack);
		return mar;
	}

	public Object popBeanMarshal(Object marshallBean) throws IllegalArgumentException {
		// The bean is checked first, so an unacceptable object throws before any bytes are
		// consumed; the returned value comes from the marshaller's getObj.
		if (!BeanMarshalFactory.ifMarshallBeanCheck(marshallBean)) {
			throw new IllegalArgumentException("obj is not marshallBean!");
		}
		ObjectMarshal mar = new ObjectMarshal(marshallBean);
		popContent(mar, unpack);
		return mar.getObj();
	}
	
	public Boolean popBoolean() {
		BooleanMarshal mar = new BooleanMarshal();
		popContent(mar, unpack);
		return mar.data;
	}

	public Long popLong() {
		LongMarshal mar = new LongMarshal();
		popContent(mar, unpack);
		return mar.data;
	}

	@Deprecated
	public Property popProperty() {
		// Reads a String-to-String map, the form putProperty writes, and converts it with
		// Property.MaptoProperty.
		return Property.MaptoProperty(popMap(String.class, String.class));
	}

	@Deprecated
	public List<Property> popListProperty() throws Exception {

		List<Property> ret = new ArrayList<Property>();

		int size = this.popInteger();

		for (int i = 0; i < size; i++) {
			Property p = this.popProperty();
			ret.add(p);
		}

		return ret;
	}

	@Deprecated
	public OrderMapProperty popOrderMapProperty() {

		OrderMapProperty data = new OrderMapProperty();

		// Layout is a count, then a key string and a property map for each entry, mirroring
		// putOrderMapProperty; e.g. a count of 2 reads key, map, key, map.
		int size = this.popInteger();

		for (int i = 0; i < size; i++) {
			String key = this.popString();
			Property prop = this.popProperty();

			data.put(key, prop);
		}

		return data;
	}

	@Deprecated
	public List<OrderMapProperty> popListOrderMapProperty() {

		List<OrderMapProperty> data = new ArrayList<OrderMapProperty>();

		// Count of ordered maps, each of which is read with its own nested count.
		int size = this.popInteger();

		for (int i = 0; i < size; i++) {
			OrderMapProperty or = this.popOrderMapProperty();

			data.add(or);
		}
		return data;
	}

	public Unpack getUnpack() {
		// Exposes the shared unpack; reading from it directly moves the same position the pop
		// methods use.
		return unpack;
	}
}
