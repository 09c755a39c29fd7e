// Stand-in for the maker's protopack library (not served by any registry), written from this project's callers.
package com.yy.ent.commons.protopack.annotation;

import com.yy.ent.commons.protopack.base.Marshallable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Knows which objects are marshall beans, and the fields that make them up. */
public class BeanMarshalFactory {

	/**
	 * An object may go through ObjectMarshal when it is a class of its own (not a JDK type, an array or a Marshallable)
	 * whose fields all have a concrete type.
	 */
	public static boolean ifMarshallBeanCheck(Object obj) {
		if (obj == null || obj instanceof Marshallable || obj.getClass().isArray()
				|| obj.getClass().getName().startsWith("java.")) {
			return false;
		}
		for (Field field : fields(obj.getClass())) {
			Class<?> type = field.getType();
			if (!type.isPrimitive() && type != byte[].class && (type.isInterface() || type.isArray()
					|| Modifier.isAbstract(type.getModifiers()))) {
				return false;
			}
		}
		return true;
	}

	/** The fields that are marshalled, in declaration order: all but static, transient and synthetic ones. */
	public static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
