package com.miberen.mapapp

import android.content.Context

/**
 * Manages tile-caching in general. Offers functionality to monitor the cache,
 * clean up the cache etc.
 */
class TileCacheManager(private val config: TileCacheConfig,
                       private val memoryTileCache: MemoryTileCache = MemoryTileCache(config.threadCount)) : TileProvider {

    private var offline = false

    /**
     * The executor gets twice the configured thread count, e.g. 4 for a threadCount of 2.
     */
    private val threads = config.threadCount * 2



    private val appContext: Context = config.context.applicationContext
    private val executor = TileExecutor(appContext, config, memoryTileCache, threads)

    /**
     * Load the tile by submitting a request to the executor.
     *
     * @param ctx The [Context].
     * @param t The [MapTile] to be loaded.
     */
    private fun loadTile(ctx: Context, t: MapTile) {
        try {
            // Submit failures are only logged, so the caller still just sees null.
            executor.submit(t, config.tileLoadCallback)
        } catch (e: Exception) {
            AppLogs.i(e)
        }
    }

    /**
     * Checks if we are in offline mode or not.
     *
     * @return `true` if in offline mode.
     */
    override val isOffline: Boolean
        get() = offline

    override fun onViewChanged(x: Long, y: Long, zoomLevel: Int) {
        executor.onViewChanged(x, y, zoomLevel)
    }

    override fun clearCache() {
        memoryTileCache.clear()
    }

    override fun getTile(ctx: Context, tile: MapTile): TileResult? {
        val tileResult = memoryTileCache.getTile(tile.key)
        if (tileResult != null) {
            return tileResult
        }
        // On a cache miss the load is queued and null is returned. The tile comes later through
        // config.tileLoadCallback.
        loadTile(ctx, tile)
        return null
    }

    override fun pause() {
        executor.pause()
    }

    override fun getQueuedTiles() = executor.queuedTiles

    override fun setPaused(paused: Boolean) {
        executor.isPaused = paused
    }

    override val pendingRequestsCount: Int
        get() = executor.pendingRequestsCount

    @Synchronized
    override fun setOffline(offline: Boolean) {
        // The executor is switched before the local flag. @Synchronized keeps concurrent toggles
        // from interleaving.
        executor.setOffline(offline)
        this.offline = offline
    }

    override fun shutdown() {
        executor.shutdown()
        // The memory cache is cleared after the executor stops, so tiles finishing late are
        // dropped too.
        memoryTileCache.clear()
    }

    /**
     * Stops the app-wide instance when the app ends.
     */
    fun close() = shutdown()

    /**
     * The app-wide instance: [get] or [getInstance].
     */
    companion object : PrefsBase<TileCacheManager>({ TileCacheManager(TileCacheConfig(it)) })
}
