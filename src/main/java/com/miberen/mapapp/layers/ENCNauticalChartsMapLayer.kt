/*
 * Builds a nautical chart layer from a maritime chart WMS 1.3.0 service as PNG in EPSG:3857, with
 * a zoom offset of 3. Its bounds come from BoundsProvider.getCanada(). createOverlays wraps the
 * options built by getLayerOptions, which tag the layer as ENC_NAUTICAL_SOURCE and pass true as
 * their second argument.
 */
package com.miberen.mapapp.layers

import util.ListUtils
import geo.BoundingBox
import android.content.Context
import com.miberen.mapapp.BoundsProvider
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import com.miberen.mapapp.TiledMapLayer
import com.miberen.mapapp.LayerOverlays.LayerOverlayConfig
import layertypes.MapLayerTypes
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

class ENCNauticalChartsMapLayer : MapLayerBase(
    MapLayerTypes.ENC_NAUTICAL,
    MAP_LAYER_NAME,
    ".png",
    19,
    "caEncNtc"
) {


    init {
        setZoomOffset(3)
    }

    override fun getUuid(): String = "0627a429-7745-47e7-baad-da0f158112c5"

    private var currentBounds: BoundingBox = BoundsProvider.getCanada()

    private val serviceUrl =
        "https://egisp.dfo-mpo.gc.ca/arcgis/rest/services/chs/ENC_MaritimeChartService/MapServer/exts/MaritimeChartService/WMSServer"
    /**
     * Holds eight layer ids, 0 through 7, joined by commas, which is the comma-separated form WMS
     * uses to request several layers in one image.
     */
    private val layerName = "0,1,2,3,4,5,6,7"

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

    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(
            MapLayerTypes.ENC_NAUTICAL_SOURCE,
            true
        )
    }

    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(
            LayerOverlayConfig(getLayerOptions(ctx))
        )
    }

    companion object {
        private const val MAP_LAYER_NAME = "encNautical"
    }

}
