/*
 * Defines a transparent, uncached overlay drawn from a WMS 1.1.1 service. createTileSource builds
 * parameters for a single layer in EPSG:3857 with PNG images and wraps them in a WmsTileSource.
 * Bounds stay at the defaults. The layer gives its own layer options under a separate info id, and
 * one standard overlay item under its main id.
 */
package com.miberen.mapapp.overlays

import geo.BoundingBox
import android.content.Context
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import com.miberen.mapapp.TiledMapLayer
import layers.LayerIds
import layers.LayerKinds
import overlay.OverlayItem

/**
 * Overlay for the national hydro network.
 */
class NationalHydroNetworkOverlay : MapLayerBase(LayerIds.nationalHydroNetwork, "olHydro", ".png", 20, "xxx") {

    private var boundingBox: BoundingBox = BoundingBox.defaultBounds()

    init {
        isTransparent = true
        isCacheEnabled = false
    }

    override fun getBounds(): BoundingBox {
        return boundingBox
    }

    override fun createTileSource(): TileProvider2 {
        val url = "https://maps.geogratis.gc.ca/wms/hydro_network_en"
        val layers = "nhn:nhn"

        val wmsParams = WmsSourceParams(
            wmsVersion = WmsVersion.V1_1_1,
            url = url,
            epsgCode = 3857,
            layers = layers,
            imgFormat = "image/png")
        // Sets transparency on the source parameters as well, separate from the layer flag set in
        // init.
        wmsParams.isTransparent = true
        return WmsTileSource(wmsParams)
    }

    /**
     * Keyed by the info id, not by the id passed to the base constructor.
     */
    override fun getLayerOptions(ctx: Context) = TiledMapLayer.TiledLayerOptions(LayerIds.nationalHydroNetworkInfo)

    override fun createOverlays(ctx: Context) = listOf(OverlayItem(LayerIds.nationalHydroNetwork, LayerKinds.standard))
}
