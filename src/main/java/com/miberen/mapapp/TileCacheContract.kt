/*
 * Extends the page-load listener with what a layer whose server URL comes from a lookup needs: the
 * tile URL, whether the lookup is done, and a way to start it.
 */
package com.miberen.mapapp

import android.content.Context

/**
 * A layer whose tile server's URL is looked up before use: the URL lookup calls
 * [onLoadFinished] and [onPageLoaded] on it.
 */
interface TileCacheContract : PageLoadListener {

    fun getTileUrlOrEmpty(tx: Long, ty: Long, zoomLevel: Int): String

    fun isUrlProviderReady(): Boolean

    /**
     * Starts the lookup: true if the layer is ready now, false if the callback is told later.
     */
    fun loadTiles(ctx: Context, callback: TiledMapLayer.TileCallback): Boolean
}
