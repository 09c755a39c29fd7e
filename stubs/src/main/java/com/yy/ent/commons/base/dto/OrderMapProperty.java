// Stand-in for the maker's base.dto classes (not served by any registry), written from this project's callers.
package com.yy.ent.commons.base.dto;

import java.util.LinkedHashMap;

/** An ordered map of keys to Property. */
public class OrderMapProperty extends LinkedHashMap<String, Property> {
	private static final long serialVersionUID = 1L;
}
