package wms

import com.miberen.mapapp.TileSource
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The WMS GetMap URL of each tile: the tile's box in the requested projection (EPSG:3857 metres,
 * or EPSG:4326 degrees in latitude, longitude order for 1.3.0), named CRS or SRS by the version.
 */
class WmsTileSource(private val params: WmsSourceParams) : TileSource(params.url, null) {

    override val name = "wms"

    override fun getTileUrl(x: Long, y: Long, zoom: Int): String = buildUrl(x, y, zoom, 256, 256)

    /**
     * The GetMap URL of tile (x, y, zoom) as an image of [width] x [height] pixels.
     */
    fun buildUrl(x: Long, y: Long, zoom: Int, width: Int, height: Int): String {
        val bbox = if (params.epsgCode == 4326) {
            val tm = params.tileMath
            val north = tm.tileIndexToLat(y, zoom, 256)
            val south = tm.tileIndexToLat(y + 1, zoom, 256)
            val west = tm.tileIndexToLon(x, zoom, 256)
            val east = tm.tileIndexToLon(x + 1, zoom, 256)
            if (params.wmsVersion == WmsVersion.V1_3_0) listOf(south, west, north, east) else listOf(west, south, east, north)
        } else {
            val span = 2 * ORIGIN / (1L shl zoom)
            listOf(-ORIGIN + x * span, ORIGIN - (y + 1) * span, -ORIGIN + (x + 1) * span, ORIGIN - y * span)
        }
        val sep = when {
            !baseUrl.contains('?') -> "?"
            baseUrl.endsWith("?") || baseUrl.endsWith("&") -> ""
            else -> "&"
        }
        val crs = if (params.wmsVersion == WmsVersion.V1_3_0) "CRS" else "SRS"
        return baseUrl + sep + "SERVICE=WMS&REQUEST=GetMap&VERSION=" + params.wmsVersion.version +
                "&LAYERS=" + params.layers + "&STYLES=" + params.styles + "&" + crs + "=EPSG:" + params.epsgCode +
                "&BBOX=" + bbox.joinToString(",") { format(it) } + "&WIDTH=" + width + "&HEIGHT=" + height +
                "&FORMAT=" + params.imgFormat + if (params.isTransparent) "&TRANSPARENT=TRUE" else ""
    }

    private companion object {
        /** Half the width of the EPSG:3857 world in metres. */
        const val ORIGIN = 20037508.342789244

        /** Plain decimal notation, at most 6 decimals. */
        fun format(v: Double): String = BigDecimal(v).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }
}
