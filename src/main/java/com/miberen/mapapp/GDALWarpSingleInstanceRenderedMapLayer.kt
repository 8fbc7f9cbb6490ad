/*
 * Base layer for raster files rendered through GDAL warping as a single, non-tileable instance.
 * One WarpedTileWriter is created lazily from localMapFile and reused until dispose releases it.
 * Map info comes from a WarpMapSource built on AGDLWarpFactory.getInstance.
 */
package com.miberen.mapapp

import android.content.Context

import java.io.File

open class GDALWarpSingleInstanceRenderedMapLayer : RenderedMapLayer() {

    private var rasterRenderer: WarpedTileWriter? = null
    override val bounds: geo.BoundingBox
        get() {
            return currentBounds ?: geo.BoundingBox.empty()
        }

    override val extensions: Array<String>?
        get() = null

    override val name: String
        get() = "GDALWarp Raster Map"

    init {
        tileable = false
    }

    override fun getRenderer(ctx: Context): DownloadController? {
        // The null test is repeated inside the lock so that two callers cannot both create a
        // writer. localMapFile must be set before the first call.
        if (rasterRenderer == null) {
            synchronized(this) {
                val mapFile = localMapFile ?: throw IllegalStateException("Local map file must not be null !!")
                if (rasterRenderer == null) rasterRenderer = WarpedTileWriter(ctx, mapFile, null)
            }
        }

        return rasterRenderer
    }

    /**
     * Ignored, so bounds keeps reporting currentBounds or an empty box.
     */
    override fun setBounds(value: geo.BoundingBox) {}

    override fun getMapInfo(ctx: Context, mapFile: File, projectionRegistry: CoordinateProjector): MapInfo? {
        return WarpMapSource(ctx, AGDLWarpFactory.getInstance(ctx), mapFile)
    }

    override fun dispose() {
        rasterRenderer?.release()
        rasterRenderer = null
    }
}
