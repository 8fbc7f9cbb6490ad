/*
 * Attaches to a Context and plugin, and reports whether a store's tiles at one zoom level are
 * downloaded.
 */
package com.miberen.mapapp;

import android.content.Context;

import java.io.File;

public interface DownloadController {

	void attach(Context ctx, ActivityPlugin plugin);

	boolean isDownloaded(long storeId, long tileSourceId, int z, File hashFile);

}
