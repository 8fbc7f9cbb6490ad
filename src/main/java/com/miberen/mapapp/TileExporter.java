/*
 * Exports the tiles with the given ids in one ExportFormat into a directory, returning the
 * resulting File.
 */
package com.miberen.mapapp;

import android.content.Context;

import java.io.File;

public interface TileExporter {

	File exportTiles(Context ctx, FileShareHelper.ExportFormat format, File destDir, String srsName, long[] tileIds);
}
