/*
 * Lists and deletes stored entries by age, and imports a file from a directory.
 */
package com.miberen.mapapp;

import android.content.Context;

import java.util.List;

public interface TileStore {

	List listByTime(long minAge);

	void deleteByIds(long[] ids, long minAge);

	long importFile(Context ctx, String importDir);
}
