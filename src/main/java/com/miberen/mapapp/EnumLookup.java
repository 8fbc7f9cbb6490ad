/*
 * Maps each constant of an enum to its name, keeping declaration order.
 */
package com.miberen.mapapp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The constants of one enum by their names, in declaration order.
 *
 * @param <E> The enum type.
 */
public final class EnumLookup<E extends Enum<E>> {

	private final Map<String, E> byName = new LinkedHashMap<>();

	/**
	 * Package-private, so instances come from EnumLookupFactory.
	 */
	EnumLookup(E[] values) {
		for (E value : values) {
			byName.put(value.name(), value);
		}
	}
}
