package com.miberen.mapapp

import android.content.Context
import geo.Coordinate
import geo.TileEntry
import geo.TileKey as TileIndex
import java.io.File

/**
 * Declaring a new bulk download
 */
fun LayerSelection.startDownload(
    ctx: Context,
    cacheRoot: File,
    layer: TiledMapLayer?,
    callback: TileMapViewCallback,
    startPoint: Coordinate,
    zoom: Int,
) {
    // Unpacks the coordinate into its latitude and longitude for the overload taking plain numbers.
    this.startDownload(
        ctx,
        cacheRoot,
        layer,
        callback,
        startPoint.latitude,
        startPoint.longitude,
        zoom
    )
}

/**
 * Gets the tile entry at the given point.
 */
fun LayerSelection.getTileAt(index: TileIndex, reuse: TileEntry, wrap: Boolean): TileEntry {
    // Passes the index's x and y and returns the reused entry filled by tileAt.
    return this.tileAt(index.x, index.y, reuse, wrap)
}
