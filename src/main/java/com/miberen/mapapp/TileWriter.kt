/*
 * Adapts a tile writer to the DownloadController that the tile pipeline calls. attach becomes
 * configure, and isDownloaded writes the tile, so asking whether a tile is there renders it into
 * the given file.
 */
package com.miberen.mapapp

import android.content.Context
import java.io.File

/**
 * A renderer that writes the tile x/y/level into a file; as the layer's [DownloadController], the
 * tile pipeline asks it for each tile ([isDownloaded] writes the tile).
 */
abstract class TileWriter : DownloadController {

    /**
     * Writes the tile into [outFile]; false if it could not be made.
     */
    abstract fun write(x: Long, y: Long, level: Int, outFile: File): Boolean

    /**
     * Does nothing unless overridden.
     */
    open fun configure(ctx: Context, config: ActivityPlugin) {}

    /**
     * The file a tile is written to first, beside [outFile], so that a partial tile is never read.
     */
    fun tempFileFor(outFile: File): File = File(outFile.parentFile, outFile.name + ".tmp")

    override fun attach(ctx: Context, plugin: ActivityPlugin) = configure(ctx, plugin)

    override fun isDownloaded(x: Long, y: Long, z: Int, file: File): Boolean = write(x, y, z, file)
}
