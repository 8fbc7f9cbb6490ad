/*
 * Serves map tiles from an SQLite tile database. createTileJob gives a placeholder job for tiles
 * outside the source bounds and a database-reading MbTilesJob for the rest. The job's render call
 * only stores the loader and callback. run then reads the bitmap, caches it through the loader,
 * reports success or failure, and marks the tile done in a finally block.
 */
package com.miberen.mapapp

import android.database.sqlite.SQLiteDatabase
import util.Logger

class MBTilesTCInfo : BaseTileSource() {

    /**
     * Check if a given tile denoted by x, y and zoom level is within the bounds of this source.
     */
    override fun isWithinBounds(tileX: Long, tileY: Long, zoomLevel: Int): Boolean {
        // With no bounds set, every tile counts as in bounds.
        val bounds = getBounds() ?: return true
        return isTileInBounds(bounds, tileX, tileY, zoomLevel)
    }

    /**
     * Returns null when the source is unavailable or when getDatabase yields null, so no job is
     * created in either case.
     */
    override fun createTileJob(tile: MapTile): TileDrawer? {
        if (isAvailable()) {
            if (!isWithinBounds(tile.x, tile.y, tile.zoom)) {
                return CachedTileLayer.OutOfBoundsTileJob(getContext()!!, tile, "tile_oob_white_256.png")
            } else {
                getDatabase()?.let { db ->
                    return MbTilesJob(db, tile)
                }
            }
        }

        return null
    }

    private class MbTilesJob(private val db: SQLiteDatabase, tile: MapTile) : TileDrawer(tile) {

        private lateinit var fsProvider: TileLoader
        private lateinit var loadCallback: TileLoadListener
        private val bitmapCache = BitmapCache()

        /**
         * Must be called before run, since run and its finally block read both lateinit fields and
         * would throw if they were unset.
         */
        override fun render(fsProvider: TileLoader, cb: TileLoadListener) {
            this.fsProvider = fsProvider
            this.loadCallback = cb
        }

        override fun run() {
            try {
                setActive(true)
                bitmapCache.getTileBitmapFor(db, tile)?.let {
                    fsProvider.cacheBitmap(tile, TileResult(it))
                    fsProvider.notifyCallback(loadCallback, TileLoadListener.LoadStatus.LoadSuccess, tile)
                } ?: run {
                    fsProvider.notifyCallback(loadCallback, TileLoadListener.LoadStatus.LoadFail, tile)
                }
            } catch (e: Exception) {
                Logger.logException(e)
                fsProvider.notifyCallback(loadCallback, TileLoadListener.LoadStatus.LoadFail, tile)
            } catch (oome: OutOfMemoryError) {
                Logger.logException(oome)
                fsProvider.failLoad(loadCallback, tile)
            } finally {
                fsProvider.markDone(tile)
                setActive(false)
            }
        }
    }
}
