/*
 * Runs on a render executor's thread. It marks itself busy, makes the tile file's folders, asks
 * the layer's renderer to write the tile and reports the outcome unless it was cancelled
 * meanwhile. Whatever happens, the request is removed from the executor and busy is cleared.
 */
package com.miberen.mapapp

import android.content.Context
import java.io.File

/**
 * Renders one tile of a layer that draws its own tiles into its tile file. The listener is told
 * RetrieveSuccess (the file is then loaded from disk like any cached tile) or RetrieveFail.
 */
class TileRenderJob(
    private val ctx: Context,
    private val executor: MapTileRenderExecutor,
    tile: MapTile,
    private val tileFile: File,
    private val listener: TileLoadListener
) : BaseTileTask(tile) {

    override fun run() {
        setBusy(true)
        try {
            // An early return still runs the finally block, so a cancelled job is removed from the
            // executor too.
            if (isCancelled()) return
            tileFile.parentFile?.mkdirs()
            val renderer = tile.layer.getRenderer(ctx)
            // A layer without a renderer counts as a failed render.
            val ok = renderer != null && renderer.isDownloaded(tile.x, tile.y, tile.zoom, tileFile)
            if (!isCancelled()) {
                executor.notifyCallback(
                    listener,
                    if (ok) TileLoadListener.LoadStatus.RetrieveSuccess else TileLoadListener.LoadStatus.RetrieveFail,
                    tile
                )
            }
        } catch (e: Exception) {
            AppLogs.i(e)
            // A thrown exception is reported as a failure whether or not the job was cancelled.
            executor.notifyCallback(listener, TileLoadListener.LoadStatus.RetrieveFail, tile)
        } finally {
            executor.removeRequest(tile)
            setBusy(false)
        }
    }
}
