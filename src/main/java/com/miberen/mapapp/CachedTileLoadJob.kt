/*
 * Loads one tile from the file the loader names, caches the decoded bitmap and reports the
 * outcome. render stores the loader and listener, and run does the work, deleting a file that does
 * not decode. Failures split into file errors, reported as LoadFail, and out-of-memory, handed to
 * failLoad.
 */
package com.miberen.mapapp

import android.graphics.BitmapFactory
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Try to load tile from file-system.
 */
open class CachedTileLoadJob(tile: MapTile) : TileDrawer(tile) {

    protected lateinit var fsProvider: TileLoader
    protected lateinit var loadCallback: TileLoadListener

    /**
     * This only stores the provider and callback. It must run before run(), otherwise the lateinit
     * fields throw.
     */
    override fun render(fsProvider: TileLoader, cb: TileLoadListener) {
        this.fsProvider = fsProvider
        this.loadCallback = cb
    }

    override fun run() {
        // With no tile file, this returns before the try, so neither a callback nor markDone
        // happens.
        val f = fsProvider.getTileFile(tile) ?: return

        try {
            var deleteCorruptedTile = false
            // FileInputStream throws FileNotFoundException here if the file returned by
            // getTileFile is gone, is a directory or cannot be opened.
            val fis = FileInputStream(f)
            fis.use {
                val bm = BitmapFactory.decodeStream(it)
                // decodeStream returns null for undecodable data. Such a file is deleted after the
                // stream is closed.
                if (bm == null) {
                    deleteCorruptedTile = true
                    AppLogs.Logger.d("Deleted corrupted tile " + f.absolutePath)
                } else {
                    fsProvider.cacheBitmap(tile, TileResult(bm))
                }
            }

            if (deleteCorruptedTile && f.delete()) {
                AppLogs.Logger.d("Tile file deleted !!")
            }

            // LoadSuccess is reported whether or not a bitmap was decoded.
            fsProvider.notifyCallback(loadCallback, TileLoadListener.LoadStatus.LoadSuccess, tile)
        } catch (e: FileNotFoundException) {
            AppLogs.Logger.e(e)
            fsProvider.notifyCallback(loadCallback, TileLoadListener.LoadStatus.LoadFail, tile)
        } catch (e: IOException) {
            AppLogs.Logger.e(e)
            fsProvider.notifyCallback(loadCallback, TileLoadListener.LoadStatus.LoadFail, tile)
        } catch (e: OutOfMemoryError) {
            AppLogs.Logger.e(e)
            // Out-of-memory goes through failLoad instead of notifyCallback.
            fsProvider.failLoad(loadCallback, tile)
        } finally {
            // markDone runs on every path once a file was found.
            fsProvider.markDone(tile)
        }
    }
}
