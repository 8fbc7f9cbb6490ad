/*
 * Serves map tiles from a WMS server by turning tile coordinates into GetMap request URLs.
 * initialize must run first: it takes a WmsInitConfig and copies its WmsParams into a
 * WmsTileSource. It also stores the capabilities URL and layer names, then clears needsInit. After
 * that, getTileUrl asks the tile source for a URL sized to tileSize, and createOverlays builds one
 * overlay from the capabilities URL and the first parsed layer. WmsParams holds these settings and
 * converts them to and from JSON.
 */
package com.miberen.mapapp

import util.Logger
import geo.BoundingBox
import android.content.Context
import wms.WmsLayers
import wms.WmsOverlay
import wms.WmsSourceParams
import wms.WmsTileSource
import org.json.JSONException
import org.json.JSONObject

open class CustomWMSTiledMapLayer : CachedTileLayer() {

    /**
     * Null until initialize runs. While it is null, getTileUrl returns null even for tiles inside
     * the bounds.
     */
    var urlBuilder: WmsTileSource? = null

    private var capsUrl: String? = null
    var layerNames: String? = null
        private set

    override var bounds: BoundingBox = BoundingBox.empty()
        protected set

    init {
        // Stays true until initialize completes, so a layer whose setup threw keeps reporting that
        // it needs initialization.
        needsInit = true
    }

    /**
     * @param ctx application context
     * @param initConfig - the init configuration to setup from. For this class it must be of type [WmsInitConfig]
     */
    override fun initialize(ctx: Context, initConfig: InitConfig, errorReport: ErrorReporter?) {
        // Any other config type fails here, before the base class is touched.
        if (initConfig !is WmsInitConfig)
            throw IllegalArgumentException("initConfig must be of type WMSTCInitConfig!!")

        super.initialize(ctx, initConfig, errorReport)

        val params = initConfig.params
        baseUrl = initConfig.baseUrl
        bounds = params.bBox84

        val srcParams = WmsSourceParams.create(
            wmsVersion = params.wmsVersion,
            baseUrl = params.mapUrl,
            crsType = params.crsType,
            layerNames = params.layerNames,
            imgFormat = params.imgFormat,
            styles = params.styles
        )
        srcParams.isTransparent = params.transparent
        capsUrl = params.capsUrl
        layerNames = params.layerNames

        urlBuilder = WmsTileSource(srcParams)
        needsInit = false
    }

    override fun createOverlays(ctx: Context): MutableList<WmsOverlay>? {
        // Without a capabilities URL or layer names, no overlay is offered. Otherwise only the
        // first layer that WmsLayers.parse yields is used.
        val capsUrl_ = capsUrl ?: return null
        val layerNames_ = layerNames ?: return null

        return mutableListOf(WmsOverlay(capsUrl_, WmsLayers.parse(layerNames_).first()))
    }

    override fun getTileUrl(tileX: Long, tileY: Long, zoomLevel: Int): String? {
        // Tiles outside the layer bounds yield null and no request is built.
        if (isInBounds(tileX, tileY, zoomLevel)) {
            val wmsUrl = if (urlBuilder != null) urlBuilder!!.buildUrl(
                tileX, tileY, zoomLevel,
                tileSize, tileSize
            ) else null
            Logger.debug("wmsUrl: $wmsUrl")
            return wmsUrl
        }
        return null
    }

    override fun getLocalTilePath(tileX: Long, tileY: Long, zoomLevel: Int): String? {
        val localName = super.getLocalTilePath(tileX, tileY, zoomLevel)
        Logger.debug("wmsLocalName: $localName")
        return localName
    }

    /**
     * Helper class to bundle the detailled WMS related parameters.
     */
    class WmsParams(
        val wmsVersion: String,
        val crsType: Int,
        val capsUrl: String?,
        val mapUrl: String,
        var layerNames: String,
        val styles: String,
        val imgFormat: String,
        private val projBounds: ProjectedBounds,
        val bBox84: BoundingBox
    ) : PageInfo() {
        var transparent: Boolean = false

        companion object {

            fun parse(input: String?): WmsParams? {
                if (input == null)
                    return null

                // Five keys are checked up front. projBounds and bbox84 are read without a check,
                // so if either is absent getString throws JSONException; that is logged and turns
                // into null, just like malformed JSON. A missing capsUrl becomes null, missing
                // styles becomes "", and a missing transparent leaves it false.
                try {
                    with(JSONObject(input)) {
                        if (!has("wmsVersion") || !has("crsType") ||
                            !has("layerNames") || !has("getMapUrl") || !has("imgFormat")
                        )
                            return null

                        val projBoundsStr = getString("projBounds")
                        val projBounds = ProjectedBounds.parse(projBoundsStr) ?: return null

                        return WmsParams(
                            getString("wmsVersion"),
                            getInt("crsType"),
                            if (has("capsUrl")) getString("capsUrl") else null,
                            getString("getMapUrl"),
                            getString("layerNames"),
                            if (has("styles")) getString("styles") else "",
                            getString("imgFormat"),
                            projBounds,
                            BoundingBox.parse(getString("bbox84"))
                        ).apply {
                            if (has("transparent")) {
                                transparent = getBoolean("transparent")
                            }
                        }
                    }
                } catch (e: JSONException) {
                    Logger.error(e)
                }
                return null
            }
        }

        /**
         * Create a JSON-representation of this object.
         */
        fun toJson(): String {
            // Writes the same keys that parse reads, so parse(toJson()) restores the params.
            // capsUrl is left out when null, and parse maps its absence back to null.
            val json = JSONObject()
            json.put("wmsVersion", wmsVersion)
            json.put("crsType", crsType)
            capsUrl?.let { json.put("capsUrl", it) }
            json.put("getMapUrl", mapUrl)
            json.put("layerNames", layerNames)
            json.put("styles", styles)
            json.put("imgFormat", imgFormat)
            json.put("transparent", transparent)
            json.put("projBounds", projBounds.serialize())
            json.put("bbox84", bBox84.serialize())
            return json.toString()
        }
    }

    /**
     * The GetMap URL also serves as the base InitConfig URL. Tiles default to 256 pixels and
     * caching defaults to off.
     */
    class WmsInitConfig(
        val params: WmsParams,
        label: String, localCacheName: String, layerName: String,
        minZoom: Int, maxZoom: Int, tileSize: Int = 256,
        cached: Boolean = false
    ) : InitConfig(
        params.mapUrl, label, localCacheName, layerName, minZoom, maxZoom,
        tileSize, true, cached
    )
}
