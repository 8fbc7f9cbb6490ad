/*
 * Describes the online tile sources that the map layer list offers, each as a TiledMapLayer whose
 * tile URLs are built once a base URL is known. Construction creates a UrlProvider for the
 * instance. loadTiles hands loading to that provider, and onLoadFinished or onPageLoaded then
 * build tileSource through createTileSource. getTileUrl asks that tileSource, so it returns null
 * until one has been built. Subclasses set the label, cache name, file extension, zoom limits, ID,
 * fallback URL and attributions, and some change how the tile source or the tile URL is formed.
 */
package com.miberen.mapapp

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.miberen.mapapp.AppLogs

/**
 * Base class to describe map cache sources.
 */
internal abstract class AtlTileCacheInfo(
    labelRes: Int,
    localCacheName: String,
    imgFileExt: String,
    maxZoomLevel: Int,
    isOverlay: Boolean,
    isTransparent: Boolean,
    private val atlId: String,
    protected val fallbackUrl: String?
) : TiledMapLayer("", labelRes, localCacheName, imgFileExt, maxZoomLevel, 256, isOverlay, isTransparent), TileCacheContract {

    /**
     * Shortcut for sources that are overlays but not transparent: it passes isOverlay = true and
     * lets the next constructor add isTransparent = false.
     */
    constructor(
        labelRes: Int,
        localCacheName: String,
        imgFileExt: String,
        maxZoomLevel: Int,
        atlId: String,
        fallbackUrl: String?
    ) : this(labelRes, localCacheName, imgFileExt, maxZoomLevel, true, atlId, fallbackUrl)

    /**
     * Fixes isTransparent to false, and fallbackUrl defaults to null, so callers that pass only
     * six values get no fallback.
     */
    constructor(
        labelRes: Int,
        localCacheName: String,
        imgFileExt: String,
        maxZoomLevel: Int,
        isOverlay: Boolean,
        atlId: String,
        fallbackUrl: String? = null
    ) : this(labelRes, localCacheName, imgFileExt, maxZoomLevel, isOverlay, false, atlId, fallbackUrl)

    /**
     * urlProvider reads this property while the base class is being constructed, so an override
     * runs before the subclass's own fields are set and must not depend on them.
     */
    open val cacheName: String
        get() = atlId

    /**
     * Receives this instance, the cache name and the fallback URL; isUrlProviderReady, loadTiles
     * and the tile source builders all read from it.
     */
    protected val urlProvider = UrlProvider(this, cacheName, fallbackUrl)

    /**
     * The provider's base URL wins and fallbackUrl is used only when it has none; with neither,
     * the error is logged and no tile source is built.
     */
    protected open fun createTileSource(): TileProvider2? {
        val baseUrl = urlProvider.getBaseUrl() ?: fallbackUrl

        if (baseUrl != null) {
            return TileSourceFactory.create("osm", baseUrl)
        }

        AppLogs.logError("AtlTileCacheInfo: baseURL is null !!!")
        return null
    }

    /**
     * Stays null until onLoadFinished or onPageLoaded runs, and during that time getTileUrl
     * returns null and getTileUrlOrEmpty returns "".
     */
    var tileSource: TileProvider2? = null

    /**
     * A null URL from getTileUrl becomes "", so callers always get a non-null string.
     */
    override fun getTileUrlOrEmpty(tx: Long, ty: Long, zoomLevel: Int) = getTileUrl(tx, ty, zoomLevel) ?: ""

    override fun getTileUrl(tx: Long, ty: Long, zoomLevel: Int): String? {
        return tileSource?.getTileUrl(tx, ty, zoomLevel)
    }

    override fun isUrlProviderReady(): Boolean = urlProvider.isReady

    /**
     * Loading is left to urlProvider, and its Boolean result is passed through unchanged.
     */
    override fun loadTiles(ctx: Context, callback: TiledMapLayer.TileCallback): Boolean {
        return urlProvider.load(ctx, callback)
    }

    /**
     * Rebuilds the tile source every time, so the result can be null if the provider has no URL
     * and there is no fallback either.
     */
    override fun onLoadFinished() {
        tileSource = createTileSource()
    }

    /**
     * errMsg is ignored; the source is rebuilt only for a non-blank provider URL, so a failed page
     * leaves any earlier tileSource in place.
     */
    override fun onPageLoaded(errMsg: String) {
        val baseURL = urlProvider.getBaseUrl()
        if (!baseURL.isNullOrBlank()) {
            tileSource = createTileSource()
        }
    }

    /**
     * Non-transparent overlay up to zoom 18 with no fallback URL, so it gets tiles only after
     * urlProvider has a base URL.
     */
    class AtlOSMMapnikTileCacheInfo : AtlTileCacheInfo(
        AppRes.StringRes.label_osm_mapnik,
        "OsmMapnik",
        ".png",
        18,
        true,
        false,
        "osm",
        null
    ) {

        companion object {}

        override fun getUuid(): String? = "0db817f1-0e3d-4696-a3e3-afefcfaacfc0"

        override fun createAttributionView(
            ctx: Context,
            container: ViewGroup?,
            inflater: LayoutInflater
        ): View {
            return AttributionViewFactory().createView(ctx, container, inflater)
        }

        override fun getAttributions(ctx: Context): List<Attributions.Attribution> {
            return AttributionListFactory().createAttributions(ctx)
        }

        /**
         * Factory to create the attribution view.
         */
        class AttributionViewFactory {
            /**
             * LinkMovementMethod makes the anchor inside the HTML text respond to taps; setting
             * isClickable alone would not follow the link.
             */
            fun createView(ctx: Context, container: ViewGroup?, inflater: LayoutInflater): View {
                val ll = inflater.inflate(R.layout.c_attribution_text_entry, container, false)

                (ll.findViewById(R.id.title) as TextView).text = "© OpenStreetMap"

                val tvTerms = ll.findViewById<TextView>(R.id.text)
                tvTerms.text = StringHelper.fromHtml("<a href=\"https://openstreetmap.org/copyright\">(Terms)</a>")
                tvTerms.isClickable = true
                tvTerms.movementMethod = LinkMovementMethod.getInstance()

                return ll
            }
        }

        /**
         * Factory to create a list with the attributions.
         */
        class AttributionListFactory {
            fun createAttributions(ctx: Context): List<Attributions.Attribution> {
                return listOf(
                    Attributions.Attribution(
                        ctx.getString(AppRes.StringRes.legal_terms),
                        "https://openstreetmap.org/copyright"
                    )
                )
            }
        }
    }

    /**
     * Thunderforest cycle map, built through FallbackUrlTileCacheInfo with the PNG extension and
     * transparency off.
     */
    class OCMTCInfo : FallbackUrlTileCacheInfo(
        AppRes.StringRes.label_opencyclemap,
        "OpenCycle",
        18,
        "tfOcm",
        "6a73b6a7-f74a-494e-9d27-3e76ce1e7bf8",
        "https://tile.thunderforest.com/cycle"
    ) {

        override fun getUuid(): String? = "706b027c-e80f-4b68-855f-3e4df994c04c"

        /**
         * The attribution is only a localized string, with no link.
         */
        override fun getAttributions(ctx: Context): List<Attributions.Attribution> {
            return listOf(
                    Attributions.Attribution(
                    ctx.getString(AppRes.StringRes.tf_ocm)
                )
            )
        }
    }

    class LandscapeTCInfo : FallbackUrlTileCacheInfo(
        AppRes.StringRes.label_tf_landscape,
        "TFLandscape",
        18,
        "tfLS",
        "f4cbc1fe-3ad8-4e75-9b0e-1757bc49c6c2",
        "https://tile.thunderforest.com/landscape/"
    ) {

        override fun getUuid(): String? = "7515439c-4f93-4f52-909c-f92f38c2be9e"

        /**
         * Same single text-only attribution pattern as OCMTCInfo, using the landscape string.
         */
        override fun getAttributions(ctx: Context): List<Attributions.Attribution> {
            return listOf(
                    Attributions.Attribution(
                    ctx.getString(AppRes.StringRes.tf_landscape)
                )
            )
        }
    }

    class OutdoorsTCInfo : FallbackUrlTileCacheInfo(
        AppRes.StringRes.label_tf_outdoors,
        "TfOutdoors",
        18,
        "tfOutd",
        "929aa626-507f-44b3-8067-77c82fd803c6",
        "https://tile.thunderforest.com/outdoors"
    ) {

        override fun getUuid(): String? = "c18a1c99-aef6-4a1c-99f7-3332e5c933ec"

        /**
         * Same single text-only attribution pattern, using the outdoors string.
         */
        override fun getAttributions(ctx: Context): List<Attributions.Attribution> {
            return listOf(
                    Attributions.Attribution(
                    ctx.getString(AppRes.StringRes.tf_outdoors)
                )
            )
        }
    }

    /**
     * Base class for TC info instances based on thunderforest online free tiles.
     *
     * @param maxZoomLevel max zoom level
     * @param atlId miberen cache id
     * @param cacheKey Cache Key
     * @param fallbackUrl fallback URL to use
     */
    abstract class FallbackUrlTileCacheInfo protected constructor(
        labelRes: Int,
        localCacheName: String,
        maxZoomLevel: Int,
        atlId: String,
        cacheKey: String?,
        fallbackUrl: String
    ) : AtlTileCacheInfo(
        labelRes,
        localCacheName,
        ".png",
        maxZoomLevel,
        true,
        false,
        atlId,
        fallbackUrl
    ) {
        private var initialCacheKey: String? = cacheKey

        /**
         * Decoded anew on each call; if StringDecoder throws DecodeException, the error is logged
         * and an empty suffix is used, so the source is still built.
         */
        private fun tileUrlSuffix(): String {
            return try {
                StringDecoder.decode(
                    "WB8HEVAIBgYCExZURQtQEwtZTl0NEl4IQgkPRw1YTlhZQltaR1cPQQwNFwo=",
                    "void"
                )!!
            } catch (e: StringDecoder.DecodeException) {
                AppLogs.logException(e)
                ""
            }
        }

        /**
         * Unlike the base version, this looks only at the provider's base URL; fallbackUrl does
         * not take part in building the tile source here.
         */
        override fun createTileSource(): TileProvider2? {
            val baseUrl = urlProvider.getBaseUrl()
            if (baseUrl != null) {
                return TileSource.OsmSource(baseUrl, tileUrlSuffix())
            }
            AppLogs.logError("AtlTileCacheInfo: baseURL is null !!!")
            return null
        }
    }

    /**
     * Uses the six-argument constructor, so isOverlay is true, and the maximum zoom is 15.
     */
    class OpenTopoMapsTileCacheInfo : AtlTileCacheInfo(
        AppRes.StringRes.label_opentopomap,
        "OpenTopoMap",
        ".png",
        15,
        "otm",
        "https://tile.opentopomap.org/"
    ) {
        override fun getUuid(): String? = "826de579-6bfb-4d17-997d-fcf120b809c2"

        /**
         * Without the provider's base URL the fallback URL serves.
         */
        override fun createTileSource(): TileProvider2? =
            (urlProvider.getBaseUrl() ?: fallbackUrl)?.let { TileSource.OsmSource(baseUrl = it, suffix = ".png") }

        /**
         * The options carry only the notice string resource, and getAttributions wraps these same
         * options.
         */
        override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
            return TiledMapLayer.TiledLayerOptions(AppRes.StringRes.opentopomap_notice)
        }

        override fun getAttributions(ctx: Context): List<Attributions.Attribution> {
            return listOf(
                    Attributions.AboutAttribution(
                    getLayerOptions(ctx),
                    "https://opentopomap.org/about#verwendung"
                )
            )
        }
    }

    /**
     * Transparent overlay whose zoom range runs from setMinZoom(9) in init up to the maxZoomLevel
     * of 14.
     */
    class AtlContourLinesOverlay : AtlTileCacheInfo(
        AppRes.StringRes.label_contour_lines,
        "olConourLines",
        ".png",
        14,
        true,
        true,
        "atlOlCl",
        null
    ) {
        override fun getUuid(): String? = "5fbe7005-ea58-4876-8d64-7d39d04c66d6"

        init {
            setMinZoom(9)
        }
    }

    /**
     * Transparent overlay up to zoom 15 with no fallback URL, so tiles depend entirely on
     * urlProvider.
     */
    class AtlHillshadingOverlay : AtlTileCacheInfo(
        AppRes.StringRes.label_hillshading,
        "HillshadingV3",
        ".png",
        15,
        true,
        true,
        "atlhll",
        null
    ) {
        override fun getUuid(): String? = "6e90d392-5a6a-45d2-9b7d-65b305f5798c"
    }

    /**
     * Goes through the seven-argument constructor with isOverlay true and a fallback URL; init
     * sets minimum zoom 11 and overlay again.
     */
    class AtlOpenSeaMapTiledOverlayCacheInfo : AtlTileCacheInfo(
        AppRes.StringRes.label_openseamap,
        "OpenSeaMap",
        ".png",
        17,
        true,
        "oseam",
        "https://tiles.openseamap.org/seamark/"
    ) {
        init {
            setMinZoom(11)
            setOverlay(true)
        }

        override fun getUuid(): String? = "81542d00-ac56-4695-9810-cbbde86d1d68"

        /**
         * Appends getUrlSuffix() to the URL from the shared tile source; when that URL is null,
         * null is returned unchanged.
         */
        override fun getTileUrl(tx: Long, ty: Long, zoomLevel: Int): String? {
            val tileUrl = super.getTileUrl(tx, ty, zoomLevel) ?: return null
            val sb = StringBuilder(tileUrl)
            sb.append(getUrlSuffix())
            return sb.toString()
        }

        /**
         * A harbour attribution that points to the harbour legend page.
         */
        override fun getAttributions(ctx: Context): List<Attributions.Attribution> {
            return listOf(
                    Attributions.HarbourAttribution(
                    "http://map.openseamap.org/legend.php?page=harbour"
                )
            )
        }
    }
}
