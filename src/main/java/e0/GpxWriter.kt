/*
 * Streams waypoints and optional tracks into a GPX 1.1 document using Android's XmlSerializer. It
 * writes a metadata name, then every wpt, then every trk with one trkseg per line. All elements
 * use the default GPX namespace, NumberFormatter formats the coordinates, and the target file is
 * overwritten rather than appended to.
 */
package e0

import android.content.Context
import android.util.Xml
import model.ExportJob
import model.Track
import util.NumberFormatter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Writes waypoints as a GPX 1.1 file.
 *
 * @param creator The name written as the file's creator.
 */
class GpxWriter(private val creator: String) {

    /**
     * Writes [waypoints] and [tracks] (a track segment for each of its lines) to [file] under the
     * [name] and returns the file. A waypoint's time is written only when it is not negative.
     */
    fun write(ctx: Context, file: File, waypoints: List<ExportJob>, name: String, tracks: List<Track> = emptyList()): File {
        // Times are written in UTC with a literal Z suffix, so 0 ms becomes
        // "1970-01-01T00:00:00Z". Locale.ROOT keeps the digits ASCII.
        val timeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // use closes the buffered stream, which flushes it, even when serializing throws.
        file.outputStream().buffered().use { out ->
            val x = Xml.newSerializer()
            x.setOutput(out, "UTF-8")
            x.startDocument("UTF-8", null)
            // Binding the namespace to the empty prefix makes it the default xmlns declared on
            // gpx, so tags are written without a prefix.
            x.setPrefix("", NS)
            x.startTag(NS, "gpx").attribute(null, "version", "1.1").attribute(null, "creator", creator)
            x.startTag(NS, "metadata")
            element(x, "name", name)
            x.endTag(NS, "metadata")
            for (wp in waypoints) {
                x.startTag(NS, "wpt").attribute(null, "lat", NumberFormatter.formatCoordinate(wp.latitude))
                    .attribute(null, "lon", NumberFormatter.formatCoordinate(wp.longitude))
                // A negative time means no time is known, so that wpt gets no time element.
                if (wp.time >= 0) element(x, "time", timeFormat.format(Date(wp.time)))
                element(x, "name", wp.name)
                element(x, "desc", wp.description)
                x.endTag(NS, "wpt")
            }
            for (t in tracks) {
                x.startTag(NS, "trk")
                element(x, "name", t.name)
                for (line in t.getLines()) {
                    x.startTag(NS, "trkseg")
                    for (c in line.getPath()) {
                        x.startTag(NS, "trkpt").attribute(null, "lat", NumberFormatter.formatCoordinate(c.latitude))
                            .attribute(null, "lon", NumberFormatter.formatCoordinate(c.longitude)).endTag(NS, "trkpt")
                    }
                    x.endTag(NS, "trkseg")
                }
                x.endTag(NS, "trk")
            }
            x.endTag(NS, "gpx")
            x.endDocument()
        }
        return file
    }

    private fun element(x: org.xmlpull.v1.XmlSerializer, tag: String, text: String?) {
        // Null text omits the element entirely instead of writing an empty one, for example a
        // waypoint without a description.
        if (text != null) x.startTag(NS, tag).text(text).endTag(NS, tag)
    }

    private companion object {
        /**
         * This is the GPX 1.1 namespace URI, which readers match elements against.
         */
        const val NS = "http://www.topografix.com/GPX/1/1"
    }
}
