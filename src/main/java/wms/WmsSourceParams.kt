package wms

import com.miberen.mapapp.TileMath

/**
 * What a layer's WMS GetMap requests ask for.
 *
 * @param url      the service's GetMap address.
 * @param epsgCode the projection the tiles are requested in: 3857 (metres) or 4326 (degrees).
 * @param layers   the LAYERS list, drawn in its order.
 * @param imgFormat the FORMAT, e.g. "image/png".
 * @param styles   the STYLES list ("" for the default styles).
 */
class WmsSourceParams(
    val wmsVersion: WmsVersion,
    val url: String,
    val epsgCode: Int,
    val layers: String,
    val imgFormat: String,
    val styles: String = ""
) {

    /**
     * Asks for a transparent background.
     */
    var isTransparent = false

    /**
     * The tile arithmetic that gives each tile's box.
     */
    internal var tileMath = TileMath()
        private set

    fun setTileCache(tileCache: TileMath) {
        tileMath = tileCache
    }

    companion object {

        /**
         * Params from stored text: [wmsVersion] "1.3.0" (or another 1.3 version) or an older
         * version, which names the projection SRS.
         */
        fun create(wmsVersion: String, baseUrl: String, crsType: Int, layerNames: String, imgFormat: String, styles: String) =
            WmsSourceParams(
                if (wmsVersion.startsWith("1.3")) WmsVersion.V1_3_0 else WmsVersion.V1_1_1,
                baseUrl, crsType, layerNames, imgFormat, styles
            )
    }
}
