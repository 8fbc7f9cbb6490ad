package com.miberen.mapapp;

/**
 * Makes the {@link EnumLookup} of an enum type from its values.
 */
public final class EnumLookupFactory {

	private EnumLookupFactory() {
	}

	public static EnumLookup create(Enum<?>[] values) {
		return new EnumLookup(values);
	}
}
