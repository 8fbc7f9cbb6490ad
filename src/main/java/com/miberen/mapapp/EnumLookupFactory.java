/*
 * Creates an EnumLookup from an enum's values array through a public static method.
 */
package com.miberen.mapapp;

/**
 * Builds the {@link EnumLookup} of an enum from its values().
 */
public abstract class EnumLookupFactory {

	public static <E extends Enum<E>> EnumLookup<E> create(E[] values) {
		return new EnumLookup<>(values);
	}
}
