/*
 * Exports or deletes a batch of items of one ItemType, given their ids.
 */
package com.miberen.mapapp;

public interface ItemActions {

	void exportItems(ItemType itemType, long[] ids);

	void deleteItems(ItemType itemType, long[] ids);

	enum ItemType {
		WAYPOINT,
		TRACK,
		ROUTE,
		BLK_DOWNLOAD;

		private static final EnumLookup lookup = EnumLookupFactory.create(values());
	}
}
