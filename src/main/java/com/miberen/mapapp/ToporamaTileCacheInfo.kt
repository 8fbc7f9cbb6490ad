/*
 * Configures a tile cache that fetches PNG tiles in EPSG:3857 from a WMS 1.3.0 service for the
 * layer "WMS-Toporama", limited to Canada by default and stored with the ".png" extension.
 * createTileSource reads the endpoint from wmsUrl each time it builds a source.
 */
package com.miberen.mapapp

import geo.BoundingBox
import android.content.Context
import res.MapProvider
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

/**
 * Toporama Canada
 */
class ToporamaTileCacheInfo :
    BaseTileCacheInfo(MapProvider.toporama, "ca_toporama", ".png", 17, "ca_tprm") {

    override fun getUuid(): String = "44b56ae8-db54-436c-9bee-c844c2d32548"

    override var defaultMatrix: BoundingBox = BoundsProvider.getCanada()

    private val wmsUrl: String = "https://maps.geogratis.gc.ca/wms/toporama_en"

    init {
        // Runs after the base class constructor, so this value wins over any set there.
        this.minorVersion = 1
    }

    override fun createTileSource(): WmsTileSource {
        return WmsTileSource(
            WmsSourceParams(
                WmsVersion.V1_3_0,
                wmsUrl,
                3857,
                "WMS-Toporama",
                "image/png"
            )
        )
    }

    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(MapProvider.naturalResourcesCanada)
    }
}
