/*
 * Defines an elevation relief layer whose tiles are JPEG images requested from a WMS 1.1.1 service
 * in EPSG:3857, with a maximum zoom of 11. The init block hides the layer's legend and allows 4
 * overzoom levels. Default bounds are Canada, and the legend list holds one entry.
 */
package com.miberen.mapapp

import android.content.Context
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion
import res.MapProvider
import res.LegendStrings
import legend.LegendEntry

/**
 * Canadian DEM (color shaded relief) from a WMS service.
 *
 */
class CanadaDEMMapLayer : BaseTileCacheInfo(MapProvider.labelCanadaDem, "olCaDEM", ".jpeg", 11, "xxx") {

    /**
     * Sets the inherited legend visibility and overzoom settings once the base constructor has
     * run.
     */
    init {
        isLegendVisible = false
        overzoomLevels = 4
    }

    override var defaultMatrix = BoundsProvider.getCanada()

    override fun createTileSource(): TileSource {
        val srcParams = WmsSourceParams(
            wmsVersion = WmsVersion.V1_1_1,
            url = "https://maps.geogratis.gc.ca/wms/elevation_en",
            epsgCode = 3857,
            layers = "cdem.color-shaded-relief",
            imgFormat = "image/jpeg"
        )
        // Transparency is not a constructor parameter, so it is set on the params object before
        // the tile source is built from it.
        srcParams.isTransparent = true

        return WmsTileSource(srcParams)
    }

    override fun getLegendItems(ctx: Context) = listOf(LegendEntry(MapProvider.labelCanadaDem, LegendStrings.canadaDemLegend))
}
