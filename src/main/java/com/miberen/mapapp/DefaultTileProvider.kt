package com.miberen.mapapp

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * This is the class that handles loading of tiles. First, we look into the memory cache. If the tile was
 * found in the cache it is returned. Otherwise we return null and hand over loading of the tile to a
 * coroutine. If the tile is found in the cache directory it is loaded from there, otherwise it is rendered
 * or downloaded. The result is delivered via the callback.
 *
 * @param cfg the provider's configuration to use.
 *
 * @see MemoryTileCache
 */
class DefaultTileProvider(private val cfg: Config) : TileProvider {
    private var offline: Boolean = false

    private val memoryCache = MemoryTileCache(cfg.getThreadCount())
    private val tileLoader = TileLoader(memoryCache, cfg.getSdCardCacheRoot(), cfg.getAppCacheRoot())
    /**
     * Twice the configured threads, so 4 threads allow 8 concurrent requests; the download and
     * render executors share this limit.
     */
    private val maxConcurrency = cfg.getThreadCount() * 2
    private val appContext = cfg.getContext().applicationContext
    private val downloadExecutor = MapTileDownloadExecutor(appContext, memoryCache, cfg.getSdCardCacheRoot(), cfg.getAppCacheRoot(), maxConcurrency)

    private var renderExecutor: MapTileRenderExecutor? = null

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Some config needed for the provider.
     */
    class Config(
        private val context: Context,
        private val threads: Int,
        private val sdCardCacheRoot: File,
        private val appCacheRoot: File,
        private val tileLoadCallback: TileLoadListener
    ) {

        fun getContext(): Context {
            return context
        }

         fun getThreadCount(): Int {
            return threads
        }

         fun getSdCardCacheRoot() = sdCardCacheRoot


         fun getAppCacheRoot() = appCacheRoot


         fun getTileLoadCallback() = tileLoadCallback
    }

    override val isOffline: Boolean
        get() {
            return offline
        }

    /**
     * The cache-file check runs on the IO dispatcher. The flow emits exactly one boolean for the
     * tile.
     */
    private fun loadFlow(tile: MapTile) = flow { emit(tile.existsInCache(appContext, cacheFileFor(tile))) }.flowOn(Dispatchers.IO)

    private fun cacheFileFor(tile: MapTile) =
        if (tile.getLayer().isCacheIntern()) tileLoader.getAppCacheRoot() else tileLoader.getSdCardRoot()

    @Synchronized
    private fun obtainLayerLoader(layer: TiledMapLayer): MapTileRenderExecutor {
        // A single render executor serves every layer. Its thread count switches between 4 and 1
        // to match whichever layer requested a tile most recently.
        val renderThreadNr = if (layer.supportsParallelRendering()) 4 else 1
        if (renderExecutor == null) {
            renderExecutor = MapTileRenderExecutor(
                appContext,
                memoryCache, cfg.getSdCardCacheRoot(),
                cfg.getAppCacheRoot(),
                maxConcurrency,
                renderThreadNr
            )
        } else if (renderExecutor!!.threadCount != renderThreadNr) {
            renderExecutor!!.updateThreadCount(renderThreadNr)
        }
        return renderExecutor!!
    }

    private fun launchLoad(tile: MapTile) {
        // Priority is disk cache, then rendering, then download. Download happens only when online
        // and the tile has a URL; otherwise nothing is requested and the callback is never
        // invoked.
        loadFlow(tile).onEach { success ->
            if (success) {
                tileLoader.loadTile(tile, cfg.getTileLoadCallback())
            } else if (tile.getLayer().needsRendering()) {
                val l = obtainLayerLoader(tile.getLayer())
                l.requestTile(tile, cfg.getTileLoadCallback())
            } else if (!isOffline && tile.getUrl() != null) {
                downloadExecutor.requestTile(tile, cfg.getTileLoadCallback())
            }
        }.launchIn(scope)
    }

    override fun onViewChanged(x: Long, y: Long, zoomLevel: Int) {
        downloadExecutor.onZoomChanged(x, y, zoomLevel)
        renderExecutor?.onZoomChanged(x, y, zoomLevel)
    }

    @Synchronized
    override fun clearCache() {
        memoryCache.clear()
    }

    /**
     * On a memory-cache miss this returns null and the tile arrives later through the config
     * callback. Every miss launches another load, even for the same tile.
     */
    override fun getTile(ctx: Context, tile: MapTile): TileResult? {
        val tileResult = memoryCache.getTile(tile.getKey())
        return if (tileResult != null) {
            tileResult
        } else {
            launchLoad(tile)
            null
        }
    }

    override fun getQueuedTiles(): Collection<*>? {
        val executor = renderExecutor
        // Once a render executor exists, queued tiles, pending counts and pausing go to it alone,
        // not to the download executor.
        return if (executor != null) executor.tasks else downloadExecutor.tasks
    }

    @Synchronized
    override fun setPaused(paused: Boolean) {
        // The download executor is reached only while no render executor has been created.
        renderExecutor?.stopPendingRequests(paused) ?: downloadExecutor.stopPendingRequests(paused)
    }

    override fun pause() {
        downloadExecutor.pause()
        renderExecutor?.pause()
    }

    override val pendingRequestsCount: Int
        get() = renderExecutor?.pendingCount ?: downloadExecutor.pendingCount

    @Synchronized
    override fun setOffline(offline: Boolean) {
        // Repeated calls with an unchanged value return early, so setPaused() runs once per
        // transition.
        if (this.offline == offline) return

        if (offline && renderExecutor == null) setPaused(true)

        this.offline = offline
    }

    @Synchronized
    override fun shutdown() {
        // Loads still running are cancelled, and the executors shut down before the cache is
        // cleared.
        scope.cancel()
        downloadExecutor.shutdown()
        renderExecutor?.shutdown()
        memoryCache.clear()
    }

    override fun toString(): String {
        return "Default MapTileProvider"
    }
}
