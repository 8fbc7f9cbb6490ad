package com.miberen.mapapp

import android.content.Context

import com.miberen.mapapp.TileLoadListener.LoadStatus

import util.Logger

import java.io.File
import java.util.ConcurrentModificationException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class MapTileRenderExecutor(ctx: Context, private val memCache: MemoryTileCache, sdcardRoot: File, appCacheRoot: File,
                                 private val maxThreads: Int, threadCount: Int) : MapTileExecutor(appCacheRoot, sdcardRoot) {

    private var executor: ThreadPoolExecutor? = createThreadPool(threadCount)
    private val pendingRequests: MutableMap<String, MtFutureTask> = LinkedHashMap()

    private val appContext = ctx.applicationContext

    private var stopped = false
    private var lastZoom = -1

    var threadCount = threadCount
        private set

    private fun createThreadPool(numberOfThreads: Int): ThreadPoolExecutor {
        Logger.debug("createThreadPoolExecutor: numberOfThreads -> $numberOfThreads")
        // At most maxThreads * 2 jobs wait in the queue. When the queue is full, the oldest queued
        // job is dropped so newer tiles win. Threads beyond threadCount start only when the queue
        // is full and end after 45 s idle.
        return ThreadPoolExecutor(numberOfThreads, maxThreads, 45, TimeUnit.SECONDS,
                LinkedBlockingQueue(maxThreads * 2), { runnable -> newThread(runnable) },
                object : ThreadPoolExecutor.DiscardOldestPolicy() {
                    // The dropped job leaves the pending requests too, so its tile is asked for again.
                    override fun rejectedExecution(r: Runnable, e: ThreadPoolExecutor) {
                        e.queue.peek()?.let { dropped -> pendingRequests.values.remove(dropped) }
                        super.rejectedExecution(r, e)
                    }
                })
    }

    private fun newThread(runnable: Runnable): Thread {
        return Thread(runnable)
    }

    /**
     * Create a job, wrap it in a future and enqueue it.
     *
     * @param tile The tile to request.
     * @param listener The callback for the result.
     */
    private fun enqueueTile(tile: MapTile, listener: TileLoadListener) {
        val tileFile = getTileFile(tile) ?: return

        val job = TileRenderJob(appContext, this, tile, tileFile, listener)
        val future = MtFutureTask(job)
        try {
            executor?.execute(future)
            // The future is recorded only after execute returns. A rejected job is logged, not
            // kept, and can therefore be requested again.
            pendingRequests[tile.key] = future
        } catch (e: RejectedExecutionException) {
            Logger.error(e)
        }
    }

    @Synchronized
    private fun cancelAll() {
        try {
            val iter = pendingRequests.values.iterator()

            try {
                while (iter.hasNext()) {
                    val mtFutureTask = iter.next()
                    // cancel(false) lets a render that is already running finish. remove takes
                    // queued jobs out of the executor.
                    mtFutureTask.cancel(false)
                    executor?.remove(mtFutureTask)
                }
            } catch (e: ConcurrentModificationException) {
                Logger.error(e)
            }
            pendingRequests.clear()
        } catch (e: Exception) {
            Logger.error(e)
        }

    }

    override fun onZoomChanged(x: Long, y: Long, z: Int) {
        // The first call (lastZoom -1) only records the zoom. Pending tiles are cancelled only on
        // an actual change.
        if (lastZoom != -1 && lastZoom != z) {
            cancelAll()
        }
        lastZoom = z
    }

    /**
     * Drops the pending renders; later requests run again.
     */
    override fun pause() = cancelAll()

    override val tasks: Collection<MtFutureTask>
        get() = pendingRequests.values

    /**
     * @return The number of currently pending bitmap requests.
     */
    override val pendingCount: Int
        get() = pendingRequests.size

    /**
     * Remove the given request from the list of pending requests.
     *
     * @param tile The tile to remove.
     */
    fun removeRequest(tile: MapTile) {
        // While stopping, single removals are skipped because the whole map is cleared anyway.
        if (!stopped) {
            synchronized(this) {
                pendingRequests.remove(tile.key)
            }
        }
    }

    /**
     * Retrieve a bitmap for the given [MapTile].
     *
     * If the tile is requested for the first time, a [TileRenderJob] will be added to the
     * thread pool. If the tile was requested before (and result expected), it is ignored.
     *
     * @param tile The tile to retrieve.
     * @param listener The result callback.
     */
    @Synchronized
    override fun requestTile(tile: MapTile, listener: TileLoadListener) {
        if (stopped) return

        val key = tile.key
        // A tile that is already pending is not enqueued twice until removeRequest drops its key.
        if (pendingRequests.containsKey(key)) {
            return
        }

        enqueueTile(tile, listener)
    }

    fun notifyCallback(callback: TileLoadListener, msg: LoadStatus, tile: MapTile) {
        if (!stopped) {
            callback.onLoadResult(msg, tile)
        }
    }

    fun updateThreadCount(threadCount: Int) {
        if (threadCount != this.threadCount) {
            // restart is false because a pool with the new count is created right after.
            stopPendingRequests(false)
            this.threadCount = threadCount
            executor?.shutdown()
            executor = createThreadPool(this.threadCount)
        }
    }

    @Synchronized
    override fun shutdown() {
        if (executor != null) {
            // shutdownNow interrupts running jobs and purge drops cancelled entries. A null
            // executor turns later submits into no-ops.
            executor?.shutdownNow()
            executor?.purge()
            executor = null
        }
    }

    /**
     * Stop all pending bitmap requests.
     * @param restart Immediately create a new thread pool.
     */
    @Synchronized
    override fun stopPendingRequests(restart: Boolean) {
        Logger.debug("MapTileRenderExecutor#stopPendingRequests: restart=$restart")
        try {
            // This flag makes removeRequest and notifyCallback ignore calls during cancellation.
            // The finally block resets it even if cancelling throws.
            stopped = true
            val iter = pendingRequests.values.iterator()
            try {
                while (iter.hasNext()) {
                    val mtFutureTask = iter.next()
                    mtFutureTask.cancel(false)
                    executor?.remove(mtFutureTask)
                }
            } catch (e: ConcurrentModificationException) {
                Logger.error(e)
            }

            pendingRequests.clear()
            executor?.purge()
            if (restart) {
                executor = createThreadPool(this.threadCount)
            }
        } finally {
            stopped = false
        }
    }
}
