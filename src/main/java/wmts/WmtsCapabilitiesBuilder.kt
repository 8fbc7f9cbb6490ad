package wmts

import org.w3c.dom.Element
import util.HttpClient
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

/**
 * What a tile client reads from a WMTS GetCapabilities document: the layers, the tile matrix sets
 * by identifier and the GetTile address for KVP requests.
 */
class WmtsCapabilities(val layers: List<Layer>, val matrixSets: Map<String, List<TileMatrix>>, val getTileUrl: String?) {

    /**
     * @param resourceUrls the tile URL templates by image format.
     */
    class Layer(val id: String, val style: String, val format: String, val matrixSets: List<String>, val resourceUrls: Map<String, String>)

    /**
     * One zoom level of a matrix set: its identifier, scale and the top-left corner of its tiles.
     */
    class TileMatrix(val id: String, val scaleDenominator: Double, val left: Double, val top: Double)
}

/**
 * Fetches and reads a WMTS service's capabilities.
 */
class WmtsCapabilitiesBuilder {

    /**
     * The capabilities at [url]; null if the service can't be reached or answers with an error.
     */
    fun load(url: String): WmtsCapabilities? = HttpClient().execute(url).body()?.byteInputStream()?.let { parse(it) }

    private fun parse(input: InputStream): WmtsCapabilities {
        val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
        val root = factory.newDocumentBuilder().parse(input).documentElement
        val contents = root.children("Contents").firstOrNull()
        val layers = contents?.children("Layer")?.map { l ->
            val styles = l.children("Style")
            val style = styles.firstOrNull { it.getAttribute("isDefault") == "true" } ?: styles.firstOrNull()
            WmtsCapabilities.Layer(
                l.text("Identifier"),
                style?.text("Identifier") ?: "default",
                l.text("Format"),
                l.children("TileMatrixSetLink").map { it.text("TileMatrixSet") },
                l.children("ResourceURL").filter { it.getAttribute("resourceType") == "tile" }
                    .associate { it.getAttribute("format") to it.getAttribute("template") }
            )
        }.orEmpty()
        val sets = contents?.children("TileMatrixSet")?.associate { s ->
            s.text("Identifier") to s.children("TileMatrix").map { m ->
                val corner = m.text("TopLeftCorner").split(' ').filter { it.isNotEmpty() }.map { it.toDouble() }
                WmtsCapabilities.TileMatrix(m.text("Identifier"), m.text("ScaleDenominator").toDouble(), corner[0], corner[1])
            }
        }.orEmpty()
        // OperationsMetadata / Operation name="GetTile" / DCP / HTTP / Get xlink:href
        val getTile = root.children("OperationsMetadata").flatMap { it.children("Operation") }
            .firstOrNull { it.getAttribute("name") == "GetTile" }
            ?.children("DCP")?.flatMap { it.children("HTTP") }?.flatMap { it.children("Get") }?.firstOrNull()
            ?.getAttributeNS("http://www.w3.org/1999/xlink", "href")
        return WmtsCapabilities(layers, sets, getTile)
    }

    private fun Element.children(name: String): List<Element> =
        (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { (it.localName ?: it.tagName) == name }

    private fun Element.text(name: String): String = children(name).firstOrNull()?.textContent?.trim() ?: ""
}
