package com.miberen.mapapp

import java.io.File
import java.util.HashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TileLoader(
    private val memCache: TileMemoryCache,
    private val sdCardRoot: File,
    private val appCacheRoot: File
) {
    /**
     * At most three tile jobs run at once, and further jobs wait in the executor queue.
     */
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
    fun failLoad(callback: LoadCallback, tile: MapTile) {
        // Clears the entire memory cache, not just this tile, before reporting the failure.
        memCache.clear()
        callback.onLoadResult(LoadCallback.LoadStatus.LoadFail, tile)
    }

    fun loadTile(tile: MapTile, callback: LoadCallback) {
        // A layer that offers no load job returns with no callback and nothing marked pending.
        val job: LoadFromNetworkThread = tile.getLayer().createLoadJob(tile)
            ?: return

        // Wenn Job bereits laufend → ignorieren
        if (!pendingTiles.add(tile.getKey())) return

        // Reached only for a newly added key. The job must call markDone when finished, or
        // loadTile ignores that tile from then on.
        job.prepare(this, callback)
        executor.execute(job)
    }

    fun cacheBitmap(tile: MapTile, bmp: TileResult) {
        memCache.put(tile.getKey(), bmp)
    }

    fun markDone(tile: MapTile) {
        synchronized(pendingTiles) {
            pendingTiles.remove(tile.getKey())
        }
    }

    fun notifyCallback(callback: LoadCallback, msg: LoadCallback.LoadStatus, tile: MapTile) {
        callback.onLoadResult(msg, tile)
    }

    fun getSdCardRoot() = sdCardRoot
    fun getAppCacheRoot() = appCacheRoot
}
