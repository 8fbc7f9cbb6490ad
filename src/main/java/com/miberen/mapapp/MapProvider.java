/*
 * Lists the map providers, with a lookup built from all constants when the enum loads.
 */
package com.miberen.mapapp;

public enum MapProvider {
	GOOGLE,
	AMAZON,
	HUAWEI,
	XIAOMI;

	private static final EnumLookup lookup = EnumLookupFactory.create(values());
}
