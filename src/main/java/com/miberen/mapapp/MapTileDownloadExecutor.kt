/*
 * Forwards tile requests, view changes and queries to one TileExecutor built from the constructor
 * values. stopPendingRequests either pauses it or, with restart, shuts it down and swaps in a
 * fresh executor. Requests made after a restart go to the new executor.
 */
package com.miberen.mapapp

import android.content.Context
import java.io.File

/**
 * The download side of [DefaultTileProvider]: a pool of [TileLoadTask]s (through a [TileExecutor])
 * that fetch tiles from their servers into the disk cache and the memory cache.
 *
 * @param maxConcurrency the number of downloads at once.
 */
class MapTileDownloadExecutor(
    private val ctx: Context,
    private val memCache: MemoryTileCache,
    private val sdCardRoot: File,
    private val appCacheRoot: File,
    private val maxConcurrency: Int
) : MapTileExecutor(appCacheRoot, sdCardRoot) {

    /**
     * Replaced only in stopPendingRequests; the other calls use whichever executor is current.
     */
    private var executor = newExecutor()

    private fun newExecutor() = TileExecutor(
        ctx, TileCacheConfig(ctx, maxConcurrency, null, sdCardRoot, appCacheRoot), memCache, maxConcurrency
    )

    override fun requestTile(tile: MapTile, listener: TileLoadListener) = executor.submit(tile, listener)

    override fun onZoomChanged(x: Long, y: Long, z: Int) = executor.onViewChanged(x, y, z)

    override val tasks: Collection<MapTile>
        get() = executor.queuedTiles

    override val pendingCount: Int
        get() = executor.pendingRequestsCount

    @Synchronized
    override fun stopPendingRequests(restart: Boolean) {
        if (restart) {
            executor.shutdown()
            executor = newExecutor()
        } else {
            executor.pause()
        }
    }

    override fun pause() = executor.pause()

    override fun shutdown() = executor.shutdown()
}
