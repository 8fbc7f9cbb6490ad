/*
 * Builds the Canada basemap from a WMTS service. createTileSource downloads the service's
 * capabilities document and picks the GoogleMapsCompatible tile matrix set to make a
 * WmtsTileSource. Both failure modes, a null capabilities result and a thrown exception, yield
 * null instead of a source. The layer also registers the CBMT labels overlay by class name and
 * reports near-world bounds, with North America as the alternative bounds.
 */
package com.miberen.mapapp.layers

import geo.BoundingBox
import util.Logger
import com.miberen.mapapp.BoundsProvider
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import com.miberen.mapapp.overlays.CBMTLabelsOverlay
import layertypes.MapLayerTypes
import wmts.WmtsCapabilitiesBuilder
import wmts.WmtsSourceParams
import wmts.WmtsTileSource

class CanadaBasemap3857WMTSMapLayer : MapLayerBase(
    MapLayerTypes.CANADA_BASEMAP, MAP_LAYER_NAME, ".png",
    15, "cabmwmts"
) {

    init {
        // The labels overlay is registered by its class name, not as an instance.
        addOverlayClassName(CBMTLabelsOverlay::class.java.name)
    }

    override fun getUuid(): String = "30c6f62b-6601-44c3-99ae-25c614ba3d4d"

    private val defaultBounds = BoundingBox(
        86.52831897870317,
        179.99999550841463,
        -81.21059068694814,
        -179.99999550841463
    )

    private var currentBounds = defaultBounds

    private val altBounds = BoundsProvider.getNorthAmerica()

    override fun getBounds(): BoundingBox = currentBounds

    override fun getBoundsAlt(): BoundingBox? = altBounds

    override fun createTileSource(): TileProvider2? {

        // Any exception from loading the capabilities or building the source is logged and then
        // falls through to the final return null.
        try {
            val builder = WmtsCapabilitiesBuilder()
            val capabilities =
                builder.load("https://maps-cartes.services.geo.ca/server2_serveur2/rest/services/BaseMaps/CBMT_CBCT_GEOM_3857/MapServer/WMTS/1.0.0/WMTSCapabilities.xml")
                    ?: return null

            return WmtsTileSource(WmtsSourceParams(capabilities, "GoogleMapsCompatible"))
        } catch (e: Exception) {
            Logger.e(e)
        }
        return null
    }

    /**
     * Returns the URL produced by the base class unchanged, after logging it at debug level.
     */
    override fun getTileUrl(tx: Long, ty: Long, zoomLevel: Int): String {
        val tileUrl = super.getTileUrl(tx, ty, zoomLevel)
        Logger.d("tileUrl: $tileUrl")
        return tileUrl
    }


    companion object {
        private const val MAP_LAYER_NAME = "ca_basemap_wmts"
    }
}
