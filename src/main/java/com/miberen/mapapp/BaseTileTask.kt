/*
 * Provides two bases for tile jobs run on a pool. One carries volatile cancelled and finished
 * flags; the other carries the tile, the output folder and a callback for failure or success.
 * Cancelling only sets a flag, so a job's run must check it itself.
 */
package com.miberen.mapapp

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A tile job of an executor's pool (wrapped in an [MtFutureTask]) that can be cancelled.
 */
abstract class BaseTileTask(protected val tile: MapTile) : Runnable {

    /**
     * Volatile, so a cancel made on another thread is seen by the running job.
     */
    @Volatile
    private var cancelled = false

    @Volatile
    private var finished = false

    fun isCancelled() = cancelled

    fun cancelTask() {
        cancelled = true
    }

    /**
     * Marks the job as working; clearing the mark ends the job.
     */
    protected fun setBusy(busy: Boolean) {
        // setBusy(true) clears finished and setBusy(false) sets it. A job that never calls it
        // reads as unfinished.
        finished = !busy
    }

    fun isFinished() = finished
}

/**
 * A job that writes a tile into a file under [root] and reports to its [callback].
 */
abstract class CancellableTileTask(
    protected val tile: MapTile,
    protected val root: File,
    protected val callback: TileTaskCallback
) : Runnable {

    /**
     * Shared between the job and whoever cancels it; nothing here ever clears it.
     */
    val cancelled = AtomicBoolean(false)

    /**
     * Flags passed on with a rendered tile.
     */
    var renderFlags = 0

    /**
     * onRendered carries the size that was written and the job's renderFlags.
     */
    interface TileTaskCallback {
        fun onFailed(tile: MapTile)
        fun onRendered(tile: MapTile, size: Int, flags: Int)
    }
}
