/*
 * Declares the tile provider that a map view uses. Besides getTile and view changes, it reports
 * and controls its queue (count, queued tiles, pausing, clearing cached tiles) and switches
 * between online and offline until it is shut down.
 */
package com.miberen.mapapp

import android.content.Context

/**
 * What a map view asks for tiles: [getTile] answers from the memory cache at once, or returns null
 * and loads the tile (disk, rendering or download); the provider's callback tells when it is there.
 */
interface TileProvider {

    /**
     * In offline mode only cached tiles are served.
     */
    val isOffline: Boolean

    val pendingRequestsCount: Int

    fun getTile(ctx: Context, tile: MapTile): TileResult?

    /**
     * The view shows tile x, y at this zoom; requests for other zoom levels are dropped.
     */
    fun onViewChanged(x: Long, y: Long, zoomLevel: Int)

    fun clearCache()

    fun getQueuedTiles(): Collection<*>?

    fun setPaused(paused: Boolean)

    fun pause()

    fun setOffline(offline: Boolean)

    fun shutdown()
}
