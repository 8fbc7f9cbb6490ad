/*
 * Builds a Nova Scotia orthophoto layer: it loads a WMTS capabilities document and makes a
 * WmtsTileSource on the GoogleMapsCompatible tile matrix set. The layer runs with a zoom offset of
 * 7 and caching off. Its overlay config wraps options tagged NOVA_SCOTIA_ORTHO_SOURCE.
 */
package com.miberen.mapapp.layers

import util.ListUtils
import geo.BoundingBox
import android.content.Context
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import com.miberen.mapapp.TiledMapLayer
import com.miberen.mapapp.LayerOverlays.LayerOverlayConfig
import layertypes.MapLayerTypes
import wmts.WmtsCapabilitiesBuilder
import wmts.WmtsSourceParams
import wmts.WmtsTileSource

/**
 * Nova Scotia orthophotos
 *
 */
class NovaScotiaOrthophotosMapLayer : MapLayerBase(
    MapLayerTypes.NOVA_SCOTIA_ORTHOPHOTOS,
    CACHE_NAME,
    ".png",
    18, "xxx"
) {

    init {
        setZoomOffset(7)
        isCacheEnabled = false
    }

    /**
     * Covers latitudes 42.1 to 48.5 and longitudes -69.9 to -56.2.
     */
    private val defaultBounds = BoundingBox(
        48.46053408409106,
        -56.151936902567,
        42.05989340114989,
        -69.91780604318836
    )

    private var currentBounds: BoundingBox = defaultBounds

    override fun getBounds(): BoundingBox = currentBounds


    /**
     * There is no try/catch here. A null capabilities result returns null, but an exception from
     * load or from building the source reaches the caller, unlike in the Canada WMTS basemap.
     */
    override fun createTileSource(): TileProvider2? {
        val wmtsBuilder = WmtsCapabilitiesBuilder()
        val capabilities =
            wmtsBuilder.load("https://nsgiwa.novascotia.ca/arcgis/rest/services/BASE/BASE_NSODB_10k_WM84/MapServer/WMTS/1.0.0/WMTSCapabilities.xml")
                ?: return null

        return WmtsTileSource(WmtsSourceParams(capabilities, "GoogleMapsCompatible"))
    }

    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(
            MapLayerTypes.NOVA_SCOTIA_ORTHO_SOURCE
        )
    }

    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(
            LayerOverlayConfig(getLayerOptions(ctx))
        )
    }

    companion object {
        private const val CACHE_NAME = "noval_scotia_ortho"
    }
}
