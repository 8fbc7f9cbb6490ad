package wmts

import com.miberen.mapapp.TileProvider2
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * The WMTS GetTile URL of each tile: from the layer's ResourceURL template, else as a KVP request
 * to the service's GetTile address. Zoom z is the matrix of the chosen EPSG:3857 set whose scale is
 * that of z; the column and row count from the matrix's top-left corner.
 *
 * @throws IllegalArgumentException if the capabilities lack the layer, the set or a tile address.
 */
class WmtsTileSource(params: WmtsSourceParams) : TileProvider2 {

    private val set = params.tileMatrixSet

    private val layer = params.capabilities.layers.firstOrNull {
        if (params.layerId != null) it.id == params.layerId else set in it.matrixSets
    } ?: throw IllegalArgumentException("No layer ${params.layerId} with tile matrix set $set")

    private val matrices = params.capabilities.matrixSets[set]?.takeIf { set in layer.matrixSets }
        ?: throw IllegalArgumentException("Layer ${layer.id} has no tile matrix set $set")

    private val template: String? = layer.resourceUrls[layer.format] ?: layer.resourceUrls.values.firstOrNull()

    override val baseUrl: String = template ?: params.capabilities.getTileUrl
        ?: throw IllegalArgumentException("No tile URL for layer ${layer.id}")

    override val suffix: String? = null

    override val name = "wmts"

    override val zoom = 0

    override fun getMinZoom(zoom: Int) = 0

    override fun getMaxZoom(zoom: Int) = 0

    /**
     * "" for a zoom level the set lacks.
     */
    override fun getTileUrl(x: Long, y: Long, zoom: Int): String {
        val scale = ZOOM0_SCALE / (1L shl zoom)
        val m = matrices.firstOrNull { abs(it.scaleDenominator / scale - 1) < 1e-4 } ?: return ""
        // a tile is 256 pixels of 0.28 mm at the matrix's scale
        val span = 256 * m.scaleDenominator * 0.00028
        val col = x - ((m.left + ORIGIN) / span).roundToLong()
        val row = y - ((ORIGIN - m.top) / span).roundToLong()
        if (template != null) {
            return template.replace("{TileMatrixSet}", set, true).replace("{TileMatrix}", m.id, true)
                .replace("{TileRow}", row.toString(), true).replace("{TileCol}", col.toString(), true)
                .replace("{Style}", layer.style, true)
        }
        val sep = if (baseUrl.contains('?')) (if (baseUrl.endsWith("?") || baseUrl.endsWith("&")) "" else "&") else "?"
        return baseUrl + sep + "SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=" + layer.id + "&STYLE=" + layer.style +
                "&FORMAT=" + layer.format + "&TILEMATRIXSET=" + set + "&TILEMATRIX=" + m.id + "&TILEROW=" + row + "&TILECOL=" + col
    }

    private companion object {
        const val ORIGIN = 20037508.342789244

        /** The scale denominator of EPSG:3857 zoom 0 (256 pixels of 0.28 mm for the world). */
        const val ZOOM0_SCALE = 559082264.0287178
    }
}
