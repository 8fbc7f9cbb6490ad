/*
 * Writes waypoints to GPX and a track to KML in the app's cache directory under Robolectric, then
 * parses each file back and compares what it holds with the input. Both tests use parse and
 * elements: elements returns, in document order, every element with the given namespace and local
 * name.
 */
package app.views

import e0.GpxWriter
import geo.GeoPoint
import model.ExportJob
import model.LineItem
import model.PointItem
import model.PolygonItem
import model.Track
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The GPX and KML files parse as XML in their namespaces and hold every point.
 */
@RunWith(RobolectricTestRunner::class)
class ExportTest {

    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Namespace awareness is needed for the getElementsByTagNameNS lookups and the namespaceURI
     * check below to match anything.
     */
    private fun parse(f: File): Document =
        DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(f)

    private fun Document.elements(ns: String, tag: String) =
        getElementsByTagNameNS(ns, tag).let { l -> (0 until l.length).map { l.item(it) as Element } }

    @Test
    fun gpxHoldsEveryWaypointWithItsCoordinatesNameAndTime() {
        // The names include a non-ASCII letter and an ampersand, which must come back unchanged
        // after XML escaping; only two times are expected at the end, so the waypoint with time -1
        // writes no time element.
        val wps = listOf(
            ExportJob("Château", 45.4215, -75.6972, 0L),
            ExportJob("b & c", 49.2827, -123.1207, 1700000000000L),
            ExportJob("city", 53.5461, -113.4938, -1),
        )
        val f = GpxWriter("creator").write(ctx, File(ctx.cacheDir, "w.gpx"), wps, "w.gpx")

        val ns = "http://www.topografix.com/GPX/1/1"
        val doc = parse(f)
        assertEquals("creator", doc.documentElement.getAttribute("creator"))
        val wpts = doc.elements(ns, "wpt")
        // Coordinates are compared as parsed doubles and in input order, so the writer must keep
        // the waypoints' order.
        assertEquals(wps.map { listOf(it.latitude, it.longitude) },
            wpts.map { listOf(it.getAttribute("lat").toDouble(), it.getAttribute("lon").toDouble()) })
        assertEquals(listOf("Château", "b & c", "city"), wpts.map { it.getElementsByTagNameNS(ns, "name").item(0).textContent })
        assertEquals(listOf("1970-01-01T00:00:00Z", "2023-11-14T22:13:20Z"), doc.elements(ns, "time").map { it.textContent })
    }

    @Test
    fun kmlHoldsEveryLinePointAndPolygonOfTheTrack() {
        val line = listOf(GeoPoint(45.0, -75.0), GeoPoint(45.5, -75.25))
        val ring = listOf(GeoPoint(44.0, -76.0), GeoPoint(44.0, -77.0), GeoPoint(45.0, -77.0), GeoPoint(44.0, -76.0))
        val track = Track(name = "t").apply {
            getLines().add(LineItem("Segment 1", line))
            getPoints().add(PointItem("Camp", GeoPoint(45.1, -75.1)))
            getPolygons().add(PolygonItem(null, ring))
        }
        val f = KmlExporter().export(ctx, File(ctx.cacheDir, "t.kml"), track)

        val ns = "http://www.opengis.net/kml/2.2"
        val doc = parse(f)
        assertEquals(ns, doc.documentElement.namespaceURI)
        assertEquals("UTF-8", doc.xmlEncoding)
        // The names are sorted because their order in the file isn't checked; the polygon has a
        // null name, so only two names are expected.
        assertEquals(listOf("Camp", "Segment 1"), doc.elements(ns, "name").map { it.textContent }.sorted())
        // Each expected tuple is longitude, latitude, then an altitude of 0.
        fun coords(ps: List<GeoPoint>) = ps.map { listOf(it.lon, it.lat, 0.0) }
        // The text is split into tuples at single spaces and each tuple at commas, so the writer
        // must separate tuples with exactly one space.
        val written = doc.elements(ns, "coordinates").map { c ->
            c.textContent.trim().split(" ").map { t -> t.split(",").map { it.toDouble() } }
        }
        // A set is compared, so the order of the line, point and polygon in the file is free; the
        // ring's repeated closing point must be written too.
        assertEquals(setOf(coords(line), coords(listOf(GeoPoint(45.1, -75.1))), coords(ring)), written.toSet())
    }
}
