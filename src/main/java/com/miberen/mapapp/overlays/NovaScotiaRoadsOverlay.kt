/*
 * Defines a transparent, uncached road overlay whose tiles come from a remote WMTS capabilities
 * document on the GoogleMapsCompatible matrix set. createTileSource returns null when the
 * capabilities cannot be loaded. Bounds stay at the defaults.
 */
package com.miberen.mapapp.overlays

import geo.BoundingBox
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import wmts.WmtsCapabilitiesBuilder
import wmts.WmtsSourceParams
import wmts.WmtsTileSource
import layers.LayerIds

class NovaScotiaRoadsOverlay : MapLayerBase(LayerIds.novaScotiaRoads, "olNoScoRoads", ".png", 18, "xxx") {

    private var boundingBox: BoundingBox = BoundingBox.defaultBounds()

    init {
        isTransparent = true
        isCacheEnabled = false
    }

    override fun getBounds(): BoundingBox {
        return boundingBox
    }

    /**
     * Loads the capabilities again on every call.
     */
    override fun createTileSource(): TileProvider2? {
        val caps = WmtsCapabilitiesBuilder().load("https://nsgiwa.novascotia.ca/arcgis/rest/services/BASE/BASE_NSTDB_10k_Roads_WM84/MapServer/WMTS/1.0.0/WMTSCapabilities.xml")
                ?: return null

        val params = WmtsSourceParams(caps, "GoogleMapsCompatible")

        return WmtsTileSource(params)
    }
}
