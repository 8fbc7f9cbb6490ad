package com.miberen.mapapp;

/**
 * The constants of one enum type, kept by the enum for lookups.
 */
public final class EnumLookup {

	private final Enum<?>[] values;

	EnumLookup(Enum<?>[] values) {
		this.values = values;
	}
}
