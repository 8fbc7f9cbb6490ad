/*
 * Loads map tiles on a pool of three threads and puts results into the shared memory cache. Each
 * tile's files live under the app cache root or the SD-card root, chosen by its layer's cache
 * flag. A set of tile keys drops repeat requests while a tile is pending, and markDone frees the
 * key.
 */
package com.miberen.mapapp

import java.io.File
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TileLoader(
    private val memCache: MemoryTileCache,
    private val sdCardRoot: File,
    private val appCacheRoot: File
) {
    private val executor: ExecutorService = Executors.newFixedThreadPool(3)
    private val pendingTiles = HashSet<Any>()                // Keys verhindern doppelte Jobs

    // ---------------------------
    // Pfadlogik
    // ---------------------------
    private fun resolveDir(tile: MapTile): File =
        if (tile.getLayer().isCacheIntern()) appCacheRoot else sdCardRoot

    fun getTileFile(tile: MapTile): File =
        tile.getFile(resolveDir(tile))

    // ---------------------------
    // Loading API
    // ---------------------------
    fun failLoad(callback: TileLoadListener, tile: MapTile) {
        // A failed load empties the whole memory cache, not just this tile's entry, before
        // reporting LoadFail.
        memCache.clear()
        callback.onLoadResult(TileLoadListener.LoadStatus.LoadFail, tile)
    }

    fun loadTile(tile: MapTile, callback: TileLoadListener) {
        // A layer that gives no job for the tile ends the call with nothing queued and no
        // callback.
        val job: TileDrawer = tile.getLayer().createTileJob(tile)
            ?: return

        // Wenn Job bereits laufend → ignorieren
        if (!synchronized(pendingTiles) { pendingTiles.add(tile.getKey()) }) return

        // The job gets this loader and the callback before it is submitted to the pool.
        job.render(this, callback)
        executor.execute(job)
    }

    fun cacheBitmap(tile: MapTile, bmp: TileResult) {
        memCache.putTile(tile.getKey(), bmp)
    }

    /**
     * Until this runs, every further loadTile for the same key returns at once.
     */
    fun markDone(tile: MapTile) {
        synchronized(pendingTiles) {
            pendingTiles.remove(tile.getKey())
        }
    }

    fun notifyCallback(callback: TileLoadListener, msg: TileLoadListener.LoadStatus, tile: MapTile) {
        callback.onLoadResult(msg, tile)
    }

    fun getSdCardRoot() = sdCardRoot
    fun getAppCacheRoot() = appCacheRoot
}
