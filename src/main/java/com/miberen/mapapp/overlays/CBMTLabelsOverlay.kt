/*
 * Defines a transparent label overlay fed by a remote WMTS service. createTileSource loads the
 * capabilities document and builds a tile source on the GoogleMapsCompatible matrix set, or
 * returns null if nothing loads. Bounds are the fixed full extent below, and setUuid can replace
 * the layer id.
 */
package com.miberen.mapapp.overlays

import geo.BoundingBox
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import wmts.WmtsCapabilitiesBuilder
import wmts.WmtsSourceParams
import wmts.WmtsTileSource
import layers.LayerIds

class CBMTLabelsOverlay : MapLayerBase(LayerIds.cbmtLabels, "olCbmtLabels", ".png", 18, "ca_cbmt_lbls") {

    /**
     * Default layer id, replaceable through setUuid.
     */
    private var layerId: String? = "3cefdb6b-2b61-429f-bd85-a4313e7208f5"

    private val fullBounds = BoundingBox(86.52831897870317, 179.99999550841463, -81.21059068694814, -179.99999550841463)

    private var boundingBox = fullBounds

    init {
        isTransparent = true
    }

    override fun setUuid(layerId: String?) {
        this.layerId = layerId
    }

    override fun getBounds(): BoundingBox = boundingBox

    /**
     * Loads the capabilities again on every call; nothing here caches them.
     */
    override fun createTileSource(): TileProvider2? {
        val caps = WmtsCapabilitiesBuilder().load("https://maps-cartes.services.geo.ca/server2_serveur2/rest/services/BaseMaps/CBMT_TXT_3857/MapServer/WMTS/1.0.0/WMTSCapabilities.xml")
                ?: return null

        val params = WmtsSourceParams(caps, "GoogleMapsCompatible")

        return WmtsTileSource(params)
    }

    override fun getUuid(): String? = layerId
}
