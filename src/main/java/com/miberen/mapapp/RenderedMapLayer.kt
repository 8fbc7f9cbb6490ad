/*
 * Shared state and defaults for layers rendered from a file: the bounds read as the whole world
 * until they are set, the layer always asks to be rendered, and parallel rendering follows one
 * flag.
 */
package com.miberen.mapapp

import android.content.Context
import geo.BoundingBox
import java.io.File

/**
 * Base of the layers whose tiles are rendered from a local map file ([localMapFile]) by their
 * renderer ([getRenderer]); [getMapInfo] reads the file's info.
 */
abstract class RenderedMapLayer : TiledMapLayer() {

    /**
     * The map's bounds once known.
     */
    var currentBounds: BoundingBox? = null

    /**
     * Whether tiles may be rendered in parallel.
     */
    var tileable = true

    var localMapFile: File? = null

    /**
     * The extensions of the map files this layer opens, e.g. ".tif".
     */
    abstract val extensions: Array<String>?

    abstract val name: String

    /**
     * Reads as the world box until setBounds or currentBounds supplies the map's box.
     */
    open val bounds: BoundingBox
        get() = currentBounds ?: BoundingBox.world()

    open fun setBounds(value: BoundingBox) {
        currentBounds = value
    }

    /**
     * The info of [mapFile] (bounds, size, SRS, status), or null.
     */
    abstract fun getMapInfo(ctx: Context, mapFile: File, projectionRegistry: CoordinateProjector): MapInfo?

    /**
     * Releases the renderer.
     */
    open fun dispose() {}

    /**
     * In ScreenTileMapView2 this value selects the DefaultTileProvider rather than the
     * TileCacheManager.
     */
    override fun needsRendering() = true

    /**
     * Clearing tileable turns parallel rendering off for the layer.
     */
    override fun supportsParallelRendering() = tileable
}
