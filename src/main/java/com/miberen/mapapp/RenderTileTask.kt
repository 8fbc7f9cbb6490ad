/*
 * Confirms through the renderer that a tile's file is in place, then reports onRendered with the
 * file size or onFailed. Each callback fires only if cancelled is still unset when that call is
 * reached.
 */
package com.miberen.mapapp

import java.io.File

class RenderTileTask(
        tile: MapTile,
        fRoot: File,
        private val renderer: DownloadController,
        callback: CancellableTileTask.TileTaskCallback
) : CancellableTileTask(tile, fRoot, callback) {

    override fun run() {
        try {
            if (cancelled.get()) return

            val fTileFile = tile.getFile(root)
            if (fTileFile == null) {
                if (!cancelled.get()) callback.onFailed(tile)
                return
            }

            if (renderer.isDownloaded(tile.x, tile.y, tile.zoom, fTileFile)) {
                if (!cancelled.get()) {
                    callback.onRendered(
                            tile,
                            fTileFile.length().toInt(),
                            renderFlags
                    )
                }
            } else {
                if (!cancelled.get()) callback.onFailed(tile)
            }
        } catch (e: Exception) {
            // Errors from the path lookup or from the renderer also end in onFailed.
            AppLogs.Logger.e(e)
            if (!cancelled.get()) callback.onFailed(tile)
        }
    }
}
