/*
 * Notifies that items of one type changed, with a result code and any number of ids.
 */
package com.miberen.mapapp;

public interface ItemChangeListener {

	void onItemsChanged(ItemActions.ItemType itemType, int result, long... ids);
}
