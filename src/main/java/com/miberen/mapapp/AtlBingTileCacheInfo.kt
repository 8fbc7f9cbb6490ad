/*
 * Gives the Bing layers their shared setup: minimum zoom 1, a cache key passed by each subclass as
 * the UUID, a tile source built from the base URL the layer-URL service returned, and one Bing
 * credit. The two subclasses differ only in label, cache name, image type, id and whether labels
 * are localised. Both go up to zoom 19.
 */
package com.miberen.mapapp

import android.content.Context

/**
 * Base class for the Bing tile sources: quadkey URLs ([TileSource.BingSource]) on the base URL
 * that the layer-URL service names. Like Google's, the tiles are not for bulk download.
 *
 * @param localized true to ask for the labels in the device's language.
 */
internal abstract class AtlBingTileCacheInfo(
    labelRes: Int,
    localCacheName: String,
    imgFileExt: String,
    maxZoomLevel: Int,
    atlId: String,
    private val cacheKey: String,
    private val localized: Boolean
) : AtlTileCacheInfo(labelRes, localCacheName, imgFileExt, maxZoomLevel, false, atlId) {

    init {
        // quadkeys start at level 1
        setMinZoom(1)
    }

    /**
     * Each subclass passes its own fixed key, so the roads and aerial caches stay apart.
     */
    override fun getUuid(): String? = cacheKey

    /**
     * Null while the URL provider has no base URL, so no tile source exists before the service has
     * answered.
     */
    override fun createTileSource(): TileProvider2? =
        urlProvider.getBaseUrl()?.let { TileSource.BingSource(it, null, localized) }

    /**
     * Always a single credit, read from resources in the current locale.
     */
    override fun getAttributions(ctx: Context): List<Attributions.Attribution> =
        listOf(Attributions.Attribution(ctx.getString(AppRes.StringRes.bing_credit)))

    /**
     * Bing Roads
     */
    class BRoadTC : AtlBingTileCacheInfo(
        AppRes.StringRes.label_bing_roads,
        "broad",
        ".png",
        19,
        "brd",
        "afce0e8c-70c7-4143-9e6a-7558b77038ac",
        true
    )

    /**
     * Bing Aerial
     */
    class BAerialTC : AtlBingTileCacheInfo(
        AppRes.StringRes.label_bing_aerial,
        "baerial",
        ".jpeg",
        19,
        "bae",
        "4d2d6d21-eaec-4458-aa64-8cc8fe7fa667",
        false
    )
}
