/*
 * Writes a Track's items to a KML 2.2 file by building a DOM tree and then serializing it. export
 * creates the kml root and a single Document element, then sends each item by its type to one of
 * three append helpers. Each helper adds one Placemark with an optional name and its geometry, and
 * all geometry text comes from formatCoordinates. Items that are not LineItem, PolygonItem or
 * PointItem add nothing to the output.
 */
package app.views

import model.LineItem
import model.PointItem
import model.PolygonItem
import model.Track
import geo.Coordinate
import util.NumberFormatter
import android.content.Context
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * A simple KML exporter.
 */
class KmlExporter : TrackExporter {

    /**
     * Exports the given item to KML.
     */
    override fun export(ctx: Context, outFile: File, item: Track): File {
        val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        val doc = builder.newDocument()
        val kmlNode = doc.createElement("kml").apply {
            // The element comes from createElement, not a namespace-aware call, so the KML
            // namespace is written out as a plain xmlns attribute.
            setAttribute("xmlns", "http://www.opengis.net/kml/2.2")
            doc.appendChild(this)
        }
        val docNode = doc.createElement("Document").apply {
            kmlNode.appendChild(this)
        }

        // The lambda parameter shadows the track parameter, so inside the block item is each
        // child. Placemarks keep the order getItems returns, and the when has no else branch, so
        // unmatched kinds are skipped.
        item.getItems().forEach { item ->
            when (item) {
                is LineItem -> appendLineString(doc, docNode, item)
                is PolygonItem -> appendPolygon(doc, docNode, item)
                is PointItem -> appendPoint(doc, docNode, item)
            }
        }

        val src = DOMSource(doc)
        val result = StreamResult(outFile)
        // Only the encoding is set and no indentation is requested, so the XML is written without
        // added line breaks.
        val xformer = TransformerFactory.newInstance().newTransformer().apply {
            setOutputProperty(OutputKeys.ENCODING, "UTF-8")
        }
        // transform writes directly into outFile, and any exception it raises reaches the caller
        // before outFile is returned.
        xformer.transform(src, result)

        return outFile
    }

    /**
     * Append a Document/Placemark/LineString node.
     */
    private fun appendLineString(doc: Document, parent: Element, lineItem: LineItem) {
        val pm = doc.createElement("Placemark").apply {
            parent.appendChild(this)
        }
        // A name element is added only for a non-null, non-blank name, so a name of "  " gives a
        // Placemark with geometry only.
        lineItem.getName()?.let { name ->
            if (!name.isBlank()) {
                doc.createElement("name").apply {
                    appendChild(doc.createTextNode(name))
                    pm.appendChild(this)
                }
            }
        }
        // The label lets the inner apply reach the LineString as this@lineString, because plain
        // this there means the coordinates element.
        doc.createElement("LineString").apply lineString@{
            doc.createElement("coordinates").apply {
                appendChild(doc.createTextNode(formatCoordinates(lineItem.getPath())))
                this@lineString.appendChild(this)
            }
            pm.appendChild(this)
        }
    }

    /**
     * Append a Document/Placemark/Point node.
     */
    private fun appendPoint(doc: Document, parent: Element, pointItem: PointItem) {
        val pm = doc.createElement("Placemark").apply {
            parent.appendChild(this)
        }
        pointItem.getName()?.let { name ->
            if (!name.isBlank()) {
                doc.createElement("name").apply {
                    appendChild(doc.createTextNode(name))
                    pm.appendChild(this)
                }
            }
        }
        doc.createElement("Point").apply point@{
            doc.createElement("coordinates").apply {
                // A point is formatted as a one-element list, so its text is a single
                // "lon,lat,alt" triple with a trailing space.
                appendChild(doc.createTextNode(formatCoordinates(listOf(pointItem.getPosition()))))
                this@point.appendChild(this)
            }
            pm.appendChild(this)
        }
    }

    /**
     * Append a Document/Placemark/Polygon/outerBoundaryIs/LinearRing node.
     */
    private fun appendPolygon(doc: Document, parent: Element, polygonItem: PolygonItem) {
        val pm = doc.createElement("Placemark").apply {
            parent.appendChild(this)
        }
        polygonItem.getName()?.let { name ->
            if (!name.isBlank()) {
                doc.createElement("name").apply {
                    appendChild(doc.createTextNode(name))
                    pm.appendChild(this)
                }
            }
        }
        doc.createElement("Polygon").apply polygon@{
            // tessellate is appended to Polygon before outerBoundaryIs, so it comes first among
            // the Polygon's children.
            doc.createElement("tessellate").apply {
                appendChild(doc.createTextNode("1"))
                this@polygon.appendChild(this)
            }
            doc.createElement("outerBoundaryIs").apply {
                // Only one ring, taken from getBoundary, is written, and it sits under
                // outerBoundaryIs; no innerBoundaryIs element is produced.
                val lrNode = doc.createElement("LinearRing")
                appendChild(lrNode)
                doc.createElement("coordinates").apply {
                    appendChild(doc.createTextNode(formatCoordinates(polygonItem.getBoundary())))
                    lrNode.appendChild(this)
                }
                this@polygon.appendChild(this)
            }
            pm.appendChild(this)
        }
    }

    /**
     * Format a list of [Coordinate]s to a string as required.
     */
    private fun formatCoordinates(list: List<Coordinate>): String {
        // Each coordinate becomes longitude, latitude and altitude joined by commas and followed
        // by one space. For example, two coordinates give "x1,y1,z1 x2,y2,z2 " with a trailing
        // space, and an empty list gives an empty string.
        return StringBuilder().apply {
            list.forEach { coord ->
                append(NumberFormatter.formatCoordinate(coord.getLongitude()))
                append(",")
                append(NumberFormatter.formatCoordinate(coord.getLatitude()))
                append(",")
                append(NumberFormatter.formatAltitude(coord.getAltitude()))
                append(" ")
            }
        }.toString()
    }
}
