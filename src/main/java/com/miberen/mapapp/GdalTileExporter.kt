package com.miberen.mapapp

import android.content.Context
import com.miberen.mapapp.AppLogs
import java.io.File
import java.io.IOException

/**
 * A [TileExporter] creating tiles from a GDAL input file.
 *
 * @param ctx the context.
 * @param gdalInFile The input file for GDAL.
 * @param tileSize The tile size in pixels passed on to the warp configuration.
 * @param sourceSrs The source SRS passed on to the warp configuration.
 */
class GdalTileExporter(
    ctx: Context,
    gdalInFile: File,
    private val tileSize: Int,
    private val sourceSrs: String?,
) : TileWriter() {

    private val gdal = AGDL(ctx)
    private val gdalInput = AGDL.WarpConfig(gdalInFile)
    private val converter = GdalInfoParser()

    override fun configure(ctx: Context, config: ActivityPlugin) {
    }

    /**
     * Returns false when warp reports a positive code or an IOException stops it. A result of 0
     * and a negative result return true.
     */
    override fun write(tx: Long, ty: Long, z: Int, outFile: File): Boolean {
        return try {
            // GDAL writes to a temporary file, which replaces outFile only when warp returns 0.
            val tmpFile = tempFileFor(outFile)

            // The same warp config is refilled for every tile before each warp call.
            converter.fillWarpConfig(
                gdalInput,
                tx,
                ty,
                z,
                tmpFile,
                sourceSrs,
                tileSize = tileSize
            )
            val result = gdal.warp(gdalInput)
            if (result == 0) {
                tmpFile.renameTo(outFile)
            }
            if (result > 0) {
                tmpFile.delete()
                false
            } else true
        } catch (e: IOException) {
            AppLogs.i(e)
            false
        }
    }
}
