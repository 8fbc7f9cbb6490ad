/*
 * Describes what tile layers and overlays need from a map view: the scale and zoom level, where a
 * point lands on the canvas, the visible bounds, the base and overlay layers, starting a download
 * around a point, and the tile at a given x and y.
 */
package com.miberen.mapapp

import android.content.Context
import geo.BoundingBox
import geo.GeoPoint
import geo.ScreenPointF
import geo.TileEntry
import java.io.File

/**
 * The map view as the tile layers and the map overlays see it: its layers, scale, bounds and where a
 * point is drawn.
 */
interface LayerSelection {

    /**
     * The scale the tiles of the zoom level are drawn with, 1 to 2 between two levels.
     */
    var baseScale: Float

    /**
     * The zoom level of the map's tiles counted in 256-pixel EPSG:3857 tiles (one more for 512-pixel tiles).
     */
    val zoomLevelAdjustedToEPSG3857: Int

    /**
     * Writes where [p] is drawn on the map's canvas into [out].
     */
    fun project(p: GeoPoint, out: ScreenPointF)

    /**
     * Writes the bounds of the visible map into [out] and returns it.
     */
    fun getMapBounds(out: BoundingBox): BoundingBox

    /**
     * By default the same as getMapBounds, filling and returning out.
     */
    fun getBounds(out: BoundingBox): BoundingBox = getMapBounds(out)

    fun setTiledMapLayer(layer: TiledMapLayer?)

    /**
     * A second layer drawn over the map with its opacity (percent), or none.
     */
    fun setTiledOverlay(layer: TiledMapLayer?)

    /**
     * Shows [layer] around [lat], [lon] at [zoom], its tiles cached under [cacheRoot].
     */
    fun startDownload(ctx: Context, cacheRoot: File, layer: TiledMapLayer?, callback: TileMapViewCallback, lat: Double, lon: Double, zoom: Int)

    /**
     * Fills [reuse] with tile [x], [y] of the zoom level and where it is drawn; with [wrap] x is taken
     * around the world.
     */
    fun tileAt(x: Long, y: Long, reuse: TileEntry, wrap: Boolean): TileEntry
}
