/*
 * Holds the default MapProvider in a public static mutable field that starts as GOOGLE; INSTANCE
 * carries no state.
 */
package com.miberen.mapapp;

public final class MapSourceConfig {

	public static final MapSourceConfig INSTANCE = new MapSourceConfig();

	public static final int MAX_ZOOM = 8;

	public static MapProvider defaultSource = MapProvider.GOOGLE;

	private MapSourceConfig() {
	}

	public static MapProvider getDefaultSource() {
		return defaultSource;
	}
}
