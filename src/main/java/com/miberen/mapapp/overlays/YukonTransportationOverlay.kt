/*
 * Defines a transparent, uncached transportation overlay served over WMS 1.3.0. createTileSource
 * requests the listed layers in EPSG:3857 as PNG. Bounds start at the fixed box below.
 * createOverlays wraps the result of getLayerOptions in one overlay config, so the overlay and the
 * layer options share the same info id.
 */
package com.miberen.mapapp.overlays

import geo.BoundingBox
import android.content.Context
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion
import com.miberen.mapapp.LayerOverlays
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import com.miberen.mapapp.TiledMapLayer
import layers.LayerIds

/**
 * Yukon transportation overlay.
 */
class YukonTransportationOverlay : MapLayerBase(LayerIds.yukonTransportation, "olYukonTransport", ".png", 17, "xxx") {

    /**
     * Arguments follow the same max latitude, max longitude, min latitude, min longitude order as
     * the other BoundingBox constructions.
     */
    private val initialBounds = BoundingBox(67.460518, -132.435732, 61.834163, -140.347427)
    private var boundingBox: BoundingBox = initialBounds

    private val url = "https://mapservices.gov.yk.ca/arcgis/services/GeoYukon/GY_Transportation/MapServer/WMSServer"
    /**
     * Sent unchanged as one comma-separated WMS layers value; the server decides which layers
     * these indexes select.
     */
    private val layers = "0,2,3,4,5,7,8,9,11,12,13,16,17,18,22,39,40"

    init {
        isTransparent = true
        isCacheEnabled = false
    }

    override fun getBounds(): BoundingBox {
        return boundingBox
    }

    override fun createTileSource(): TileProvider2 {
        val wmsParams = WmsSourceParams(
                wmsVersion = WmsVersion.V1_3_0,
                url = url,
                epsgCode = 3857,
                layers = layers,
                imgFormat = "image/png"
        )
        // Sets transparency on the source parameters as well, separate from the layer flag set in
        // init.
        wmsParams.isTransparent = true
        return WmsTileSource(wmsParams)
    }

    override fun getLayerOptions(ctx: Context) = TiledMapLayer.TiledLayerOptions(LayerIds.yukonTransportationInfo)

    override fun createOverlays(ctx: Context) = listOf(LayerOverlays.LayerOverlayConfig(getLayerOptions(ctx)))
}
