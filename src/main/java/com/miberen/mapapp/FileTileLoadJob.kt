package com.miberen.mapapp

import android.graphics.BitmapFactory
import com.miberen.mapapp.AppLogs
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * A job for loading the bitmap of a tile from a file.
 *
 * @param tile The tile to load.
 * @param file The file of the tile.
 */
internal class FileTileLoadJob(tile: MapTile, private val file: File?) : TileDrawer(tile) {
    private lateinit var fsProvider: TileLoader
    private lateinit var loadCallback: TileLoadListener

    /**
     * Only stores the provider and callback. It must be called before run, otherwise the lateinit
     * fields throw.
     */
    override fun render(fsProvider: TileLoader, cb: TileLoadListener) {
        this.fsProvider = fsProvider
        loadCallback = cb
    }

    override fun run() {
        // With a null file, run does nothing at all: no callback and no markDone.
        if (file != null) {
            try {
                FileInputStream(file).use { fis ->
                    val bmp = BitmapFactory.decodeStream(fis)
                    // A file that fails to decode still reports LoadSuccess, but nothing is
                    // cached.
                    if (bmp != null) {
                        fsProvider.cacheBitmap(tile, TileResult(bmp)) // caching the tile
                    }
                }
                fsProvider.notifyCallback(loadCallback, TileLoadListener.LoadStatus.LoadSuccess, tile)
            } catch (fnfe: FileNotFoundException) {
                AppLogs.i(fnfe)
                fsProvider.notifyCallback(loadCallback, TileLoadListener.LoadStatus.LoadFail, tile)
            } catch (oome: OutOfMemoryError) {
                AppLogs.i(oome)
                // Out of memory is reported through failLoad instead of a LoadFail callback.
                fsProvider.failLoad(loadCallback, tile)
            } finally {
                // Runs after every attempt with a non-null file, whether it succeeded or failed.
                fsProvider.markDone(tile)
            }
        }
    }
}
