/*
 * Declares the cache that loaded tiles are put into and the base of the executors that load them.
 * An executor is asked for tiles, is told when the view's tile and zoom change, and can drop or
 * pause its pending requests. Each tile's file is found under one of two roots, chosen by the
 * tile's layer, and is null when the layer has no tile path.
 */
package com.miberen.mapapp

import java.io.File

/**
 * A store of tile results by key.
 */
interface TileCache {
    fun putTile(key: String, bmp: TileResult)
    fun clear()
}

/**
 * Base of the executors that fetch tiles for [DefaultTileProvider]: a tile's file lies under the
 * app's cache root or the cache root on the storage, as its layer says.
 */
abstract class MapTileExecutor(private val appCacheRoot: File, private val sdCardRoot: File) {

    /**
     * The tile's file, or null if the layer has no tile path.
     */
    fun getTileFile(tile: MapTile): File? =
        tile.getFile(if (tile.layer.isCacheIntern()) appCacheRoot else sdCardRoot)

    abstract fun requestTile(tile: MapTile, listener: TileLoadListener)

    /**
     * The view moved to this tile and zoom.
     */
    abstract fun onZoomChanged(x: Long, y: Long, z: Int)

    abstract val tasks: Collection<*>

    abstract val pendingCount: Int

    /**
     * Drops the pending requests; with [restart] a fresh pool takes the next ones.
     */
    abstract fun stopPendingRequests(restart: Boolean)

    /**
     * Drops the pending requests; later requests run again.
     */
    abstract fun pause()

    abstract fun shutdown()
}
