/*
 * Renders single map tiles by warping a source raster file into PNG output. One warp instance is
 * obtained per writer in the constructor and reused for every write() until release() hands it
 * back. Each write fills the shared warp config for the requested tile, then warps into a
 * temporary file.
 */
package com.miberen.mapapp

import android.content.Context
import java.io.File
import java.io.IOException

class WarpedTileWriter(ctx: Context, inFile: File, private val layerName: String? = null, private val tileSize: Int = 256) : TileWriter() {

    private val warpConfig = AGDL.WarpConfig(inFile)
    private val appCtx = ctx.applicationContext
    private val warpFactory = AGDLWarpFactory.getInstance(appCtx)
    private val gdalInfo = GdalInfoParser()
    private val warpInstance: AGDLWarpFactory.WarpInstance

    init {
        val warpId = AGDLWarpFactory.nextId()
        // A new id is taken for each writer, so each writer gets its own warp instance.
        warpInstance = warpFactory.getWarp(warpId, inFile.absolutePath, warpConfig.sourceSRS, warpConfig.tileSize)
    }

    override fun write(x: Long, y: Long, level: Int, outFile: File): Boolean {
        // The warp writes to a temporary file, so outFile is only replaced after a zero result.
        val tmpFile = tempFileFor(outFile)
        gdalInfo.fillWarpConfig(warpConfig, x, y, level, tmpFile, layerName, "PNG", tileSize)

        try {
            val res = warpInstance.warp(warpConfig)
            if (res == 0) {
                tmpFile.renameTo(outFile)
            }
            // A positive result deletes the partial temporary file and reports failure.
            if (res > 0) {
                tmpFile.delete()
                return false
            }

        } catch (e: IOException) {
                AppLogs.i(e)
                return false
        }

        return true
    }

    /**
     * Hands the warp instance back to the factory.
     */
    fun release() {
        warpFactory.releaseWarp(warpInstance)
    }
}
