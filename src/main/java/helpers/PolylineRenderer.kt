/*
 * Turns a list of coordinates into one Android Path and strokes it: each consecutive pair that
 * passes the bounds check adds a line, and a failed pair or a break entry starts a new subpath.
 * The renderer reuses one path, screen point and GeoPoint across calls, so calls on one instance
 * must not overlap.
 */
package helpers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.miberen.mapapp.AppLogs
import com.miberen.mapapp.LayerSelection
import geo.BoundingBox
import geo.Coordinate
import geo.GeoPoint
import geo.ScreenPointF

/**
 * Draws a line through geo points on the map's canvas. A null entry breaks the line (it ends a
 * segment); segments outside the visible bounds are left out.
 */
class PolylineRenderer {

    private val clip = AppLogs.SegmentBoundsCheck()
    private val path = Path()
    private val point = ScreenPointF()
    private val tmp = GeoPoint()

    /**
     * @param points [Coordinate]s, null between segments.
     * @param reuse a path to build the line in, or null for the renderer's own.
     */
    fun drawPolyline(c: Canvas, mapView: LayerSelection, bounds: BoundingBox, points: List<Any?>, paint: Paint, reuse: Path?) {
        val p = reuse ?: path
        // rewind empties the path, a reused one included, while keeping its storage.
        p.rewind()
        var prev: Coordinate? = null
        var open = false
        for (o in points) {
            // Any entry that is not a Coordinate counts as a break, just like null.
            val cur = o as? Coordinate
            if (prev != null && cur != null && clip.intersectsSegment(prev, cur, bounds)) {
                // Example: for A, B, null, C, D with both pairs passing the check, the path is
                // moveTo A, lineTo B, moveTo C, lineTo D.
                if (!open) {
                    project(mapView, prev)
                    p.moveTo(point.x, point.y)
                    open = true
                }
                project(mapView, cur)
                p.lineTo(point.x, point.y)
            } else {
                // Closing here makes the next passing pair begin with moveTo, so a pair outside
                // the bounds leaves a gap.
                open = false
            }
            prev = cur
        }
        c.drawPath(p, paint)
    }

    private fun project(mapView: LayerSelection, c: Coordinate) {
        tmp.setLatLon(c.latitude, c.longitude)
        mapView.project(tmp, point)
    }
}
