/*
 * Runs tile loads on a fixed-size thread pool and keeps one pending request per tile key, so a
 * tile asked for again while it is queued is not loaded twice. Each task reports back through
 * setResult, notifyStatus, fail and finish. finish ends the pending entry, while the callback
 * entry lasts until the pool has run the task. A zoom change, pause or shutdown cancels and
 * forgets all pending requests. Tasks read the offline and shut-down flags through isCancelled.
 */
package com.miberen.mapapp

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException

/**
 * The pool that runs one [TileLoadTask] per requested tile (disk, MBTiles, download). Results go to
 * the memory cache; the request's callback is told the status.
 *
 * @param threads the number of tiles loaded at once.
 */
class TileExecutor(
    ctx: Context,
    config: TileCacheConfig,
    private val memCache: MemoryTileCache,
    threads: Int
) {
    private val appContext = ctx.applicationContext
    private val pool: ExecutorService = Executors.newFixedThreadPool(threads)
    private val pending = LinkedHashMap<String, Request>()

    /**
     * The callback of each running tile; a task may report after [finish] (a download after the
     * disk lookup), so this lives until the task has run.
     */
    private val callbacks = ConcurrentHashMap<MapTile, Registration>()

    private class Request(val tile: MapTile, val future: MtFutureTask)

    private class Registration(val callback: TileLoadListener?)

    val externalDir: File? = config.externalDir
    val internalDir: File? = config.internalDir

    /**
     * While paused, new requests are ignored.
     */
    @Volatile
    var isPaused = false

    @Volatile
    private var offline = false

    @Volatile
    private var shutDown = false

    private var lastZoom = -1

    /**
     * Queues the tile unless it is already pending, the executor is paused or shut down.
     */
    @Synchronized
    fun submit(tile: MapTile, callback: TileLoadListener?) {
        // Duplicates are found by key, not by object, so two MapTile objects with the same key
        // share one request.
        if (isPaused || shutDown || pending.containsKey(tile.key)) return
        val future = MtFutureTask(TileLoadTask(appContext, this, tile))
        pending[tile.key] = Request(tile, future)
        val registration = Registration(callback)
        callbacks[tile] = registration
        try {
            pool.execute {
                try {
                    future.run()
                } finally {
                    // The two-argument remove drops only this registration, so a newer request for
                    // an equal tile that registered meanwhile keeps its callback.
                    callbacks.remove(tile, registration)
                }
            }
        } catch (e: RejectedExecutionException) {
            // A pool that is already shut down rejects the task. Both entries are undone so that
            // later submits of the same key are not blocked.
            pending.remove(tile.key)
            callbacks.remove(tile, registration)
            AppLogs.i(e)
        }
    }

    /**
     * A new zoom level drops the requests of the old one.
     */
    @Synchronized
    fun onViewChanged(x: Long, y: Long, zoomLevel: Int) {
        // Example: a view at zoom 12 and then at 13 cancels the zoom-12 requests. The first call,
        // with lastZoom -1, cancels nothing, and neither does a pan at the same zoom.
        if (lastZoom != -1 && lastZoom != zoomLevel) cancelAll()
        lastZoom = zoomLevel
    }

    /**
     * Drops the pending requests.
     */
    fun pause() = cancelAll()

    val queuedTiles: Collection<MapTile>
        @Synchronized get() = pending.values.map { it.tile }

    val pendingRequestsCount: Int
        @Synchronized get() = pending.size

    /**
     * In offline mode the tasks load cached tiles only.
     */
    fun setOffline(offline: Boolean) {
        this.offline = offline
    }

    /**
     * True once shut down, and in offline mode: a task then downloads nothing.
     */
    fun isCancelled() = shutDown || offline

    fun shutdown() {
        shutDown = true
        cancelAll()
        // The flag is set first, so submits made during shutdown are ignored. shutdownNow also
        // interrupts the tasks that are running.
        pool.shutdownNow()
    }

    /**
     * The file a downloaded tile is written to (its folders are made), or null.
     */
    fun targetFileFor(tile: MapTile): File? =
        tile.getFile(if (tile.layer.isCacheIntern()) internalDir else externalDir)?.also { it.parentFile?.mkdirs() }

    fun setResult(tile: MapTile, result: TileResult) = memCache.putTile(tile.key, result)

    fun notifyStatus(status: TileLoadListener.LoadStatus, tile: MapTile) {
        callbacks[tile]?.callback?.onLoadResult(status, tile)
    }

    /**
     * Out of memory: the memory cache is emptied and the tile reported as failed.
     */
    fun fail(tile: MapTile) {
        memCache.clear()
        notifyStatus(TileLoadListener.LoadStatus.LoadFail, tile)
    }

    @Synchronized
    fun finish(tile: MapTile) {
        // The identity check stops an old task's finish from removing a newer request for the same
        // key, made after a cancel had cleared the old one.
        if (pending[tile.key]?.tile === tile) pending.remove(tile.key)
    }

    @Synchronized
    private fun cancelAll() {
        pending.values.forEach { it.future.cancel(false) }
        pending.clear()
    }
}
