/*
 * Builds an Ontario topographic layer served over WMTS. createTileSource loads the service's
 * capabilities, then selects the GoogleMapsCompatible matrix set and the
 * LIO_Cartographic_LIO_Topographic layer. A null capabilities result returns null, but exceptions
 * are not caught here. Caching is off, and the overlay config wraps options tagged
 * ONTARIO_LIO_SOURCE.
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
 * Province of Ontario
 */
class OntarioLioTopoMapLayer : MapLayerBase(
    MapLayerTypes.ONTARIO_LIO_TOPO,
    CACHE_NAME, ".png",
    17,
    "xxx"
) {

    init {
        isCacheEnabled = false
    }

    /**
     * This box is far wider than those of the other provincial layers. Its last value, -166.7,
     * lies beyond ±90, so it must be a longitude.
     */
    private val defaultBounds = BoundingBox(
        66.47747660060864,
        -18.143833082661217,
        -6.9272738390323045,
        -166.69366284256535,
    )

    private var currentBounds: BoundingBox = defaultBounds

    override fun getBounds(): BoundingBox = currentBounds

    override fun createTileSource(): TileProvider2? {
        val wmtsBuilder = WmtsCapabilitiesBuilder()
        val capabilities =
            wmtsBuilder.load("https://ws.lioservices.lrc.gov.on.ca/arcgis1/rest/services/LIO_Cartographic/LIO_Topographic/MapServer/WMTS/1.0.0/WMTSCapabilities.xml")
                ?: return null

        // Besides the tile matrix set, the third argument names the layer by its identifier.
        return WmtsTileSource(
            WmtsSourceParams(
                capabilities,
                "GoogleMapsCompatible", "LIO_Cartographic_LIO_Topographic"
            )
        )
    }

    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(
            MapLayerTypes.ONTARIO_LIO_SOURCE
        )
    }

    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(
            LayerOverlayConfig(getLayerOptions(ctx))
        )
    }

    companion object {
        private const val CACHE_NAME = "ontario_lio_topo"
    }
}
