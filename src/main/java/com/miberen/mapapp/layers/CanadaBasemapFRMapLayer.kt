/*
 * Builds a French-language Canada basemap from a WMS 1.3.0 endpoint, requesting the CBCT layer as
 * PNG in EPSG:3857 with caching off. getLayerOptions tags the layer with CANADA_BASEMAP_FR_SOURCE.
 * createOverlays wraps a fresh result of that call in a LayerOverlayConfig. Each tile URL comes
 * from the base class and is logged at debug level before it is returned.
 */
package com.miberen.mapapp.layers

import util.ListUtils
import geo.BoundingBox
import util.Logger
import android.content.Context
import com.miberen.mapapp.TileProvider2
import com.miberen.mapapp.TiledMapLayer
import com.miberen.mapapp.LayerOverlays.LayerOverlayConfig
import com.miberen.mapapp.MapLayerBase
import layertypes.MapLayerTypes
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

/**
 * Canada Basemap - French
 */
@Suppress("unused")
class CanadaBasemapFRMapLayer : MapLayerBase(
    MapLayerTypes.CANADA_BASEMAP_FR,
    CACHE_NAME,
    ".png",
    17, "xxx"
) {

    init {
        isCacheEnabled = false
    }

    /**
     * Covers latitudes 41 to 84 and longitudes -141 to -52; getBounds reports it through
     * currentBounds.
     */
    private val defaultBounds = BoundingBox(
        84.0,
        -52.0,
        41.0,
        -141.0
    )

    private var currentBounds = defaultBounds

    override fun getBounds(): BoundingBox = currentBounds

    override fun createTileSource(): TileProvider2 {
        return WmsTileSource(
            WmsSourceParams(
                WmsVersion.V1_3_0,
                "https://cartes.geogratis.gc.ca/wms/CBCT",
                3857,
                "CBCT",
                "image/png"
            )
        )
    }

    /**
     * Only adds a debug log line; the URL itself is whatever the base class builds.
     */
    override fun getTileUrl(tx: Long, ty: Long, zoomLevel: Int): String {
        val tileUrl = super.getTileUrl(tx, ty, zoomLevel)
        Logger.d("tileUrl: $tileUrl")
        return tileUrl
    }

    /**
     * A new options object is built on every call, so each overlay config created by
     * createOverlays gets its own instance.
     */
    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(
            MapLayerTypes.CANADA_BASEMAP_FR_SOURCE
        )
    }

    /**
     * The overlay config comes from getLayerOptions, so both carry CANADA_BASEMAP_FR_SOURCE.
     */
    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(
            LayerOverlayConfig(getLayerOptions(ctx))
        )
    }

    companion object {
        private const val CACHE_NAME = "ca_basemap_fr"
    }

}
