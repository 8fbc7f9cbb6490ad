/*
 * Finds the tile server's base URL once and keeps it. load returns true when the URL is already
 * known; otherwise it does the lookup on a new thread and reports later. That thread writes
 * baseUrl and isReady, which are volatile so that other threads see the result, and getBaseUrl
 * gives null until then. The layer hears of the finished lookup before the callback runs on the
 * main thread.
 */
package com.miberen.mapapp

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * Looks up the base URL of a layer's tile server at the layer-URL service ([AtlowebClient]): the
 * answer's "url" for [cacheName]. Without an answer the [fallbackUrl] serves, if there is one.
 */
class UrlProvider<L>(private val layer: L, private val cacheName: String, private val fallbackUrl: String?)
        where L : TiledMapLayer, L : TileCacheContract {

    @Volatile
    private var baseUrl: String? = null

    /**
     * True once a base URL is known.
     */
    @Volatile
    var isReady = false
        private set

    fun getBaseUrl(): String? = baseUrl

    /**
     * Starts the lookup in the background and returns false; the layer is told
     * ([TileCacheContract.onPageLoaded], [TileCacheContract.onLoadFinished]), then the callback on
     * the main thread. Returns true at once if the URL is already known.
     */
    fun load(ctx: Context, callback: TiledMapLayer.TileCallback): Boolean {
        if (isReady) return true
        // Only the application context is held by the background thread.
        val appContext = ctx.applicationContext
        thread(name = "UrlProvider-$cacheName") {
            val pageUrl = AtlowebClient.getLayerUrl(appContext, cacheName)
            // Any failure ends as null and falls back: no answer, invalid JSON, an invalid
            // response, or a missing "url" key (getString throws in that case).
            val url = try {
                AtlowebClient.fetch(appContext, pageUrl)?.let { JSONObject(it) }
                    ?.takeIf { AtlowebClient.isValidResponse(it) }?.getString("url")
            } catch (e: Exception) {
                AppLogs.i(e)
                null
            }
            baseUrl = url ?: fallbackUrl
            isReady = baseUrl != null
            // onPageLoaded is called only for a real answer, onLoadFinished either way. Example:
            // no answer and no fallback leave isReady false, and the callback gets LOAD_FAILED.
            if (url != null) layer.onPageLoaded(pageUrl)
            layer.onLoadFinished()
            Handler(Looper.getMainLooper()).post {
                if (isReady) {
                    callback.onReady(layer, null)
                } else {
                    callback.onError(layer, TiledMapLayer.TileCallback.ErrorCode.LOAD_FAILED, "No tile server for $cacheName")
                }
            }
        }
        return false
    }
}
