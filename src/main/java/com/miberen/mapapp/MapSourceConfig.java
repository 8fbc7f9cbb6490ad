package com.miberen.mapapp;

public final class MapSourceConfig {

	public static final MapSourceConfig INSTANCE = new MapSourceConfig();

	public static final int MAX_ZOOM = 8;

	private static MapProvider defaultSource = MapProvider.GOOGLE;

	private MapSourceConfig() {
	}

	public final MapProvider getDefaultSource() {
		return defaultSource;
	}
}
