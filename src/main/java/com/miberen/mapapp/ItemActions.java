package com.miberen.mapapp;

public interface ItemActions extends ItemDbListener {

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
