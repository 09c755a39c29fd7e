// Stand-in for the maker's base.dto classes (not served by any registry), written from this project's callers.
package com.yy.ent.commons.base.dto;

import java.util.HashMap;
import java.util.Map;

/** A map of string keys to string values. */
public class Property extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public static Property MaptoProperty(Map<String, String> map) {
		Property property = new Property();
		property.putAll(map);
		return property;
	}
}
