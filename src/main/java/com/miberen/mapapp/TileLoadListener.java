/*
 * Receives the outcome of a tile load or retrieval as a LoadStatus and the MapTile involved.
 */
package com.miberen.mapapp;

public interface TileLoadListener {

	void onLoadResult(LoadStatus status, MapTile result);

	enum LoadStatus {
		LoadSuccess,
		LoadFail,
		RetrieveSuccess,
		RetrieveFail;

		private static final EnumLookup lookup = EnumLookupFactory.create(values());
	}
}
