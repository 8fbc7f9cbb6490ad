/*
 * Builds a Quebec topographic layer over WMTS whose capabilities URL is a GetCapabilities query
 * rather than a static XML file. createTileSource picks the GoogleMapsCompatibleExt2:epsg:3857
 * matrix set and the BDTQ-20K layer, and returns null if no capabilities load. Caching is off, and
 * each tile URL from the base class is logged. The overlay config wraps options tagged
 * QUEBEC_SOURCE.
 */
package com.miberen.mapapp.layers

import util.ListUtils
import geo.BoundingBox
import util.Logger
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
 * Province of Quebec
 */
class QuebecTopoMapLayer : MapLayerBase(
    MapLayerTypes.QUEBEC_TOPO,
    CACHE_NAME, ".png",
    17,
    "xxx"
) {

    init {
        isCacheEnabled = false
    }

    /**
     * Covers latitudes 44.4 to 54.9 and longitudes -81.6 to -56.2. The second and third numbers
     * share a line but are separate arguments.
     */
    private val defaultBounds = BoundingBox(
        54.88721156365,
        -56.163985478461, 44.446751200506,
        -81.629304012067
    )

    private var currentBounds = defaultBounds

    override fun getBounds(): BoundingBox = currentBounds

    override fun createTileSource(): TileProvider2? {
        val wmtsBuilder = WmtsCapabilitiesBuilder()
        val capabilities =
            wmtsBuilder.load("https://servicesmatriciels.mern.gouv.qc.ca/erdas-iws/ogc/wmts/Cartes_Images?SERVICE=WMTS&REQUEST=GetCapabilities")
                ?: return null

        // The identifiers are passed exactly as written, and the matrix set id differs from the
        // plain GoogleMapsCompatible used by the other WMTS layers.
        return WmtsTileSource(
            WmtsSourceParams(
                capabilities,
                "GoogleMapsCompatibleExt2:epsg:3857", "BDTQ-20K"
            )
        )
    }

    override fun getTileUrl(tx: Long, ty: Long, zoomLevel: Int): String {
        val tileUrl = super.getTileUrl(tx, ty, zoomLevel)
        Logger.d("tileUrl: $tileUrl")
        return tileUrl
    }

    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(
            MapLayerTypes.QUEBEC_SOURCE
        )
    }

    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(
            LayerOverlayConfig(getLayerOptions(ctx))
        )
    }

    companion object {
        private const val CACHE_NAME = "quebec_topo"
    }
}
