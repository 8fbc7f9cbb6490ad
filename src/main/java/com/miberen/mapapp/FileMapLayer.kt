/*
 * Holds what a file-backed layer shares: the map file, its extension and bounds, and a way to read
 * its map info with a projector. Bounds start as BoundingBox.world().
 */
package com.miberen.mapapp

import android.content.Context
import geo.BoundingBox
import java.io.File

/**
 * Base of the layers rendered from a local map file ([localMapFile]); [getMapInfo] reads the
 * file's info.
 */
abstract class FileMapLayer : TiledMapLayer() {

    open var fileExtension: String? = null
        protected set

    open var bounds: BoundingBox = BoundingBox.world()
        protected set

    var localMapFile: File? = null

    abstract fun getMapInfo(ctx: Context, mapFile: File, projectionRegistry: CoordinateProjector): MapInfo

    override fun needsRendering() = true
}
