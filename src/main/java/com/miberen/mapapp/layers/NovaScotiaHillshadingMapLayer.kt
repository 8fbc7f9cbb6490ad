/*
 * Builds a Nova Scotia hillshading layer that does not override createTileSource, so its tiles
 * come from whatever MapLayerBase provides by default. It sets its own bounds and logs every tile
 * URL the base class produces. It also exposes an overlay config built from options tagged
 * NOVA_SCOTIA_HILLSHADING_SOURCE, and it leaves caching at the base class setting.
 */
package com.miberen.mapapp.layers

import util.ListUtils
import geo.BoundingBox
import util.Logger
import android.content.Context
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TiledMapLayer
import com.miberen.mapapp.LayerOverlays.LayerOverlayConfig
import layertypes.MapLayerTypes

/**
 * Custom map layer for Nova Scotia hillshading tiles.
 *
 */
class NovaScotiaHillshadingMapLayer : MapLayerBase(
    MapLayerTypes.NOVA_SCOTIA_HILLSHADING,
    CACHE_NAME,
    ".png",
    18,
    "caNoScoHS"
) {

    /**
     * Covers latitudes 43.3 to 47.3 and longitudes -66.6 to -59.4.
     */
    private val defaultBounds = BoundingBox(
        47.28672369543007,
        -59.44615351435183,
        43.3487593107225,
        -66.58802648307011
    )

    private var currentBounds: BoundingBox = defaultBounds

    override fun getBounds(): BoundingBox = currentBounds


    override fun getTileUrl(tx: Long, ty: Long, zoomLevel: Int): String {
        val tileUrl = super.getTileUrl(tx, ty, zoomLevel)
        Logger.d("tileUrl: $tileUrl")
        return tileUrl
    }

    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(
            MapLayerTypes.NOVA_SCOTIA_HILLSHADING_SOURCE
        )
    }

    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(
            LayerOverlayConfig(getLayerOptions(ctx))
        )
    }

    companion object {
        private const val CACHE_NAME = "nova_scotia_hillshading"
    }
}
