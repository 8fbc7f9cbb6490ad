/*
 * Builds a British Columbia roads layer backed by a provincial WMS 1.3.0 service in EPSG:3857,
 * with a fixed UUID, a zoom offset of 1 and caching off. createTileSource makes a WmsTileSource
 * from serviceUrl, and createOverlays hands that same URL and layerName to a WmsOverlay.
 */
package com.miberen.mapapp.layers

import util.ListUtils
import geo.BoundingBox
import android.content.Context
import com.miberen.mapapp.MapLayerBase
import layertypes.MapLayerTypes
import wms.WmsOverlay
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

class CanadaBCRoadMapLayer : MapLayerBase(
    MapLayerTypes.CANADA_BC_ROAD,
    "CanBCRoad",
    ".png",
    19, "cabcroad"
) {

    init {
        setZoomOffset(1)
        isCacheEnabled = false
    }

    override fun getUuid(): String = "1912CC37-4BCC-4572-84E1-D20D19908028"


    private val serviceUrl = "https://maps.gov.bc.ca/arcgis/services/province/roads_wm/MapServer/WmsServer"
    private val layerName = "0"

    /**
     * This is the same box as the British Columbia topographic layer: latitudes 44.6 to 63.6 and
     * longitudes -149.3 to -103.2.
     */
    private val defaultBounds = BoundingBox(63.588093, -103.159066, 44.647218, -149.334321)

    private var currentBounds: BoundingBox = defaultBounds

    override fun getBounds(): BoundingBox = currentBounds

    override fun createTileSource(): WmsTileSource {
        // The layer is given as the literal "0", which equals layerName, and an extra "default"
        // argument follows the image format.
        return WmsTileSource(
            WmsSourceParams(
                WmsVersion.V1_3_0,
                serviceUrl,
                3857,
                "0",
                "image/png", "default"
            )
        )
    }

    override fun createOverlays(ctx: Context): List<Any>? {
        return ListUtils.of(WmsOverlay(serviceUrl, layerName))
    }

}
