/*
 * Configures a tile cache that fetches JPEG tiles in EPSG:3857 from a WMS 1.1.1 service for the
 * layer "SCW-Toporama", limited to Canada by default. createTileSource builds the request
 * parameters, and getLayerOptions names the provider shown with the layer.
 */
package com.miberen.mapapp

import geo.BoundingBox
import android.content.Context
import res.MapProvider
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

/**
 * WMS based Canadian Toporama TileCacheInfo (French)
 */
class ToporamaFrTileCacheInfo :
    BaseTileCacheInfo(MapProvider.toporamaFrench, "wms_nrcan_ca_fr", ".jpeg", 17, "ca_tprm_fr") {

    override fun getUuid(): String = "54c4575a-8400-42b1-9149-d79befdd7ad4"

    override var defaultMatrix: BoundingBox = BoundsProvider.getCanada()

    init {
        // Runs after the base class constructor, so it replaces any minor version the base class
        // set.
        this.minorVersion = 1
    }

    override fun createTileSource(): WmsTileSource {
        return WmsTileSource(WmsSourceParams(
            WmsVersion.V1_1_1,
            "http://wms.ess-ws.nrcan.gc.ca/wms/toporama_fr",
            3857,
            "SCW-Toporama",
            "image/jpeg"
        ))
    }

    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(MapProvider.naturalResourcesCanada)
    }
}
