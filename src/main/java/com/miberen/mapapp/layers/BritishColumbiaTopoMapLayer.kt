/*
 * Builds a British Columbia topographic layer whose PNG tiles come from a provincial WMS 1.3.0
 * endpoint in EPSG:3857. It also exposes a WmsOverlay for the same endpoint. The tile source and
 * the overlay both read the companion constants serviceUrl and layerName, so changing either
 * constant changes both.
 */
package com.miberen.mapapp.layers

import util.ListUtils
import geo.BoundingBox
import android.content.Context
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import layertypes.MapLayerTypes
import wms.WmsOverlay
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

class BritishColumbiaTopoMapLayer : MapLayerBase(MapLayerTypes.BRITISH_COLUMBIA_TOPO, CACHE_NAME, ".png", 17, "xxx") {

    init {
        // Caching is switched off for this layer as soon as the base constructor has run.
        isCacheEnabled = false
    }

    /**
     * The second and fourth values lie beyond ±90, so they must be longitudes. The box therefore
     * spans latitudes 44.6 to 63.6 and longitudes -149.3 to -103.2, and currentBounds starts from
     * it.
     */
    private val defaultBounds = BoundingBox(63.588093, -103.159066, 44.647218, -149.334321)

    private var currentBounds: BoundingBox = defaultBounds

    override fun getBounds(): BoundingBox = currentBounds

    override fun createTileSource(): TileProvider2 {
        return WmsTileSource(
            WmsSourceParams(
                WmsVersion.V1_3_0,
                serviceUrl,
                3857,
                layerName,
                "image/png"
            )
        )
    }

    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(
            WmsOverlay(serviceUrl, layerName)
        )
    }

    companion object {
        private const val CACHE_NAME = "british_columbia_topo"

        private const val serviceUrl =
            "https://maps.gov.bc.ca/arcgis/services/province/web_mercator_cache/MapServer/WMSServer"
        private const val layerName = "0"

    }
}
