/*
 * Builds the English Canada basemap as JPEG tiles from a WMS 1.3.0 CBMT service in EPSG:3857, with
 * a zoom offset of 1. Both bounds come from BoundsProvider: Canada is the primary box and North
 * America the alternative. The overlay config pairs the options tagged CANADA_BASEMAP_SOURCE with
 * a root service address string.
 */
package com.miberen.mapapp.layers

import util.ListUtils
import geo.BoundingBox
import android.content.Context
import com.miberen.mapapp.BoundsProvider
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TiledMapLayer
import com.miberen.mapapp.LayerOverlays.LayerOverlayConfig
import layertypes.MapLayerTypes
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

class CanadaBasemapMapLayer : MapLayerBase(
    MapLayerTypes.CANADA_BASEMAP, CACHE_NAME, ".jpg",
    18, "cabmwms"
) {

    init {
        setZoomOffset(1)
    }


    override fun getUuid(): String = "4e211745-e8d5-475b-b942-12eda7323f08"

    private var currentBounds: BoundingBox = BoundsProvider.getCanada()

    private val altBounds = BoundsProvider.getNorthAmerica()

    override fun getBounds(): BoundingBox = currentBounds

    override fun getBoundsAlt(): BoundingBox? = altBounds

    /**
     * Unlike the other WMS layers in these files, this source requests image/jpeg, which matches
     * the .jpg extension given to the base constructor. It passes an empty string as the last
     * parameter.
     */
    override fun createTileSource(): WmsTileSource {
        return WmsTileSource(
            WmsSourceParams(
                WmsVersion.V1_3_0,
                "https://geogratis.gc.ca/maps/CBMT",
                3857,
                "CBMT",
                "image/jpeg",
                ""
            )
        )
    }

    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(
            MapLayerTypes.CANADA_BASEMAP_SOURCE
        )
    }

    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(
            LayerOverlayConfig(getLayerOptions(ctx), "https://geogratis.gc.ca/")
        )
    }

    companion object {
        private const val CACHE_NAME = "CanBaseMapWMS"
    }

}
