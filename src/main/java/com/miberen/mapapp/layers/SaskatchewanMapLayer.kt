/*
 * Builds a Saskatchewan orthophoto layer that requests PNG from a WMS 1.3.0 service in EPSG:4326,
 * not the EPSG:3857 of the other WMS layers here. It adds a TileTransformer at construction and
 * turns caching off. Its primary bounds are the whole world, and the province box is offered as
 * the alternative bounds. The tile source and a WmsOverlay share the companion serviceUrl and
 * layerName.
 */
package com.miberen.mapapp.layers

import util.ListUtils
import geo.BoundingBox
import util.Logger
import android.content.Context
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import com.miberen.mapapp.TiledMapLayer
import tiles.TileTransformer
import layertypes.MapLayerTypes
import wms.WmsOverlay
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

/**
 * Province of Saskatchewan
 */
class SaskatchewanMapLayer : MapLayerBase(
    MapLayerTypes.SASKATCHEWAN,
    MAP_LAYER_NAME, ".png",
    18, "xxx"
) {

    init {
        // A default-constructed TileTransformer is registered for this layer alongside the
        // EPSG:4326 request setting used below.
        addTileTransformer(TileTransformer())
        isCacheEnabled = false
    }

    /**
     * Covers latitudes 48.9 to 60.1 and longitudes -111.6 to -100.2. Only getBoundsAlt returns
     * this box; getBounds returns the world.
     */
    private val defaultBounds =
        BoundingBox(60.094518, -100.225489, 48.890594, -111.560357)

    private var currentBounds: BoundingBox = BoundingBox.world()

    override fun getBounds(): BoundingBox {
        return currentBounds
    }

    override fun getBoundsAlt(): BoundingBox = defaultBounds

    override fun createTileSource(): TileProvider2 {
        val params = WmsSourceParams(
            WmsVersion.V1_3_0,
            serviceUrl,
            4326,
            layerName,
            "image/png"
        )
        // The base class's tileMath is handed to the source parameters before the source is
        // built.
        params.setTileCache(tileMath)
        return WmsTileSource(params)
    }

    /**
     * Returns the base class URL unchanged after a debug log line.
     */
    override fun getTileUrl(tx: Long, ty: Long, zoomLevel: Int): String {
        val tileUrl = super.getTileUrl(tx, ty, zoomLevel)
        Logger.d("tileUrl: $tileUrl")
        return tileUrl
    }

    /**
     * Passes true as the second options argument, as the nautical chart layer does.
     */
    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(
            MapLayerTypes.SASKATCHEWAN_SOURCE,
            true
        )
    }

    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(
            WmsOverlay(serviceUrl, layerName)
        )
    }

    companion object {
        private const val MAP_LAYER_NAME = "sakatchewan"

        private const val serviceUrl =
            "https://gis.saskatchewan.ca/imagery/services/SGIC_Public_Orthophotos/ImageServer/WMSServer"
        private const val layerName = "0"
    }
}
