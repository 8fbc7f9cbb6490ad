/*
 * Draws the device's last location: a translucent circle sized by its accuracy, then a small dot,
 * filled in the overlay colour when a LocationFix is set and white otherwise. setLocation copies
 * the Location, and release drops it so nothing is drawn. draw also remembers the MapView so
 * hitTest can later project the location with the same view.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.location.Location
import android.view.MotionEvent
import com.miberen.mapapp.MapView
import geo.LocationFix
import geo.ScreenPointF
import kotlin.math.hypot

/**
 * The device's location: a dot in the overlay's colour inside the circle of its accuracy. The dot is
 * filled while a fix is known, and only ringed without one.
 */
class LocationOverlay(ctx: Context) : LocationSource() {

    private val density = ctx.resources.displayMetrics.density
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val area = Paint(Paint.ANTI_ALIAS_FLAG)
    private val white = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val pt = ScreenPointF()
    private val edge = ScreenPointF()
    private var loc: Location? = null
    private var fix: LocationFix? = null
    private var view: MapView? = null

    val location: Location?
        get() = loc

    fun setColor(color: Int) {
        ring.color = color
        fill.color = color
        area.color = color
        // The area keeps the colour but gets a low alpha so the map shows through; it is set after
        // the colour, since assigning a colour also replaces the alpha.
        area.alpha = 0x30
    }

    fun setLineWidth(width: Float) {
        ring.strokeWidth = width
    }

    fun setLocation(l: Location) {
        loc = Location(l)
    }

    fun setLocationFix(f: LocationFix?) {
        fix = f
    }

    override fun release() {
        loc = null
    }

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        view = mapView
        val l = loc ?: return
        mapView.geoToScreen(l.latitude, l.longitude, pt, true)
        if (l.hasAccuracy()) {
            // one degree of latitude is about 111.32 km
            mapView.geoToScreen(l.latitude + l.accuracy / 111_320.0, l.longitude, edge, true)
            // The radius is the pixel distance to a point accuracy metres north; 50 m adds about
            // 0.00045 degrees of latitude.
            val r = hypot(edge.x - pt.x, edge.y - pt.y)
            c.drawCircle(pt.x, pt.y, r, area)
            c.drawCircle(pt.x, pt.y, r, ring)
        }
        val r = 6 * density
        c.drawCircle(pt.x, pt.y, r, if (fix != null) fill else white)
        c.drawCircle(pt.x, pt.y, r, ring)
    }

    /**
     * Whether the touch is on the location's dot.
     */
    fun hitTest(e: MotionEvent): Boolean {
        val l = loc ?: return false
        val v = view ?: return false
        v.geoToScreen(l.latitude, l.longitude, pt, false)
        // Touches within 16 dp of the dot count, wider than the 6 dp dot itself; false before the
        // first draw.
        return hypot(e.x - pt.x, e.y - pt.y) <= 16 * density
    }
}
