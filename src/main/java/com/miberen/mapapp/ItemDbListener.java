package com.miberen.mapapp;

/**
 * Hears of the items that a database (tracks, waypoints) stored, changed or deleted.
 */
public interface ItemDbListener {

	/** Items of itemType were stored or changed. */
	void onItemsChanged(ItemActions.ItemType itemType, long[] ids);

	/** Items of itemType were deleted. */
	void onItemsDeleted(ItemActions.ItemType itemType, long[] ids);
}
