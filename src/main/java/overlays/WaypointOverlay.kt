/*
 * Keeps an in-memory list of the waypoints read from the database. Each one inside the current map
 * bounds is drawn as a filled dot with a white ring and a label block to its right. reload fills
 * the list, and the constructor already calls it, so creating the overlay reads the database;
 * updateWaypoint and removeWaypoints edit the list in place, and release empties it. Every
 * iteration or change of the list holds its lock, and that lock also covers the scratch point pt
 * shared by draw and the hit test. draw remembers the map view it is given, and hit tests use that
 * view to project waypoints.
 */
package overlays

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.location.Location
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import app.map.overlay.LocationSource
import com.miberen.mapapp.MapView
import com.miberen.mapapp.R
import db.WaypointDatabase
import geo.BoundingBox
import geo.GeoPoint
import geo.ScreenPointF
import model.ExportJob
import java.util.Locale
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * The waypoints of the waypoints database: each a dot at its position with its label (its name and
 * what the [LabelOptions] add: coordinates, altitude, distance and bearing from the map's centre).
 * The focused waypoint is drawn larger.
 */
open class WaypointOverlay(ctx: Context, textSize: Float) : LocationSource() {

    /**
     * Which lines the labels have besides the name.
     */
    class LabelOptions {
        /**
         * By default a label adds only the coordinates to the name.
         */
        var coords = true
        var altitude = false
        var distance = false
        var bearing = false

        fun showCoords(show: Boolean) { coords = show }

        fun showAltitude(show: Boolean) { altitude = show }

        fun showDistance(show: Boolean) { distance = show }

        fun showBearing(show: Boolean) { bearing = show }
    }

    /**
     * How the [selectedWaypoint] is set apart: not at all, or drawn larger (Focused).
     */
    enum class HighlightMode { None, Focused }

    private val appContext = ctx.applicationContext
    private val density = ctx.resources.displayMetrics.density
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(ctx, R.color.waypoint_color) }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        this.textSize = textSize
    }
    private val textBg = Paint().apply { color = 0xCCFFFFFF.toInt() }
    private val waypoints = ArrayList<ExportJob>()
    private val pt = ScreenPointF()
    private val bounds = BoundingBox()
    private var options = LabelOptions()
    private var showName = true
    private var scale = 1f
    private var highlight = HighlightMode.None
    private var loaded = false
    private var view: MapView? = null

    /**
     * The waypoint that the last [hitTest] or [getWaypointAt] found.
     */
    var selectedWaypoint: ExportJob? = null
        private set

    init {
        reload()
    }

    fun isReloadable() = true

    fun isLoaded() = loaded

    /**
     * Reads the waypoints from the database again.
     */
    fun reload() {
        // The database is read before the lock is taken, so drawing waits only for the swap, not
        // for the query.
        val all = WaypointDatabase.getInstance(appContext).getWaypoints()
        synchronized(waypoints) {
            waypoints.clear()
            waypoints.addAll(all)
        }
        loaded = true
    }

    fun getWaypointCount() = waypoints.size

    fun updateWaypoint(wp: ExportJob) {
        synchronized(waypoints) {
            val i = waypoints.indexOfFirst { it.id == wp.id }
            // Waypoints are matched by id: an existing entry is replaced where it stands, and an
            // unknown id is appended at the end.
            if (i >= 0) waypoints[i] = wp else waypoints.add(wp)
        }
    }

    fun removeWaypoints(ids: List<Long>) {
        synchronized(waypoints) { waypoints.removeAll { it.id in ids } }
    }

    override fun release() {
        synchronized(waypoints) { waypoints.clear() }
        loaded = false
    }

    fun getLabelOptions() = options

    fun setLabelOptions(o: LabelOptions) {
        options = o
    }

    fun showName(show: Boolean) {
        showName = show
    }

    /**
     * Scales the waypoints' dots, 1 being their normal size.
     */
    fun setWaypointSize(scale: Float) {
        this.scale = scale
    }

    fun setTextSize(size: Float) {
        text.textSize = size
    }

    fun setHighlightMode(mode: HighlightMode) {
        highlight = mode
    }

    /**
     * Example: at density 2 and scale 1 a dot has a 12 px radius, and the selected waypoint has 18
     * px while the mode is Focused.
     */
    private fun radius(wp: ExportJob) = 6 * density * scale * if (highlight == HighlightMode.Focused && wp == selectedWaypoint) 1.5f else 1f

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        view = mapView
        // Waypoints outside the visible bounds are skipped before they are projected, and label
        // distances and bearings are measured from the centre read here.
        mapView.getMapBounds(bounds)
        val center = mapView.getMapCenter()
        synchronized(waypoints) {
            for (wp in waypoints) {
                if (!bounds.contains(wp.latitude, wp.longitude)) continue
                mapView.geoToScreen(wp.latitude, wp.longitude, pt, true)
                val r = radius(wp)
                c.drawCircle(pt.x, pt.y, r, dot)
                c.drawCircle(pt.x, pt.y, r, ring)
                drawLabel(c, label(wp, center), pt.x + r * 1.5f, pt.y)
            }
        }
    }

    private fun label(wp: ExportJob, center: GeoPoint): List<String> {
        val lines = ArrayList<String>()
        if (showName) wp.name?.let { lines.add(it) }
        // Locale.ROOT keeps a dot as the decimal separator whatever the device language is.
        if (options.coords) lines.add(String.format(Locale.ROOT, "%.5f, %.5f", wp.latitude, wp.longitude))
        if (options.altitude) lines.add("${wp.altitude.roundToInt()} m")
        // Distance and bearing come from one distanceBetween call. The bearing is moved into
        // 0..360, so -45.4 becomes 314.6 and prints as 315°.
        if (options.distance || options.bearing) {
            val d = FloatArray(2)
            Location.distanceBetween(center.lat, center.lon, wp.latitude, wp.longitude, d)
            if (options.distance) lines.add("${d[0].roundToInt()} m")
            if (options.bearing) lines.add("${((d[1] + 360) % 360).roundToInt()}°")
        }
        return lines
    }

    private fun drawLabel(c: Canvas, lines: List<String>, x: Float, y: Float) {
        if (lines.isEmpty()) return
        val h = text.fontSpacing
        val w = lines.maxOf { text.measureText(it) }
        // top centres the block on y. Example: 3 lines with 20 px spacing at y = 100 give a box
        // from 70 to 130, with baselines at 90, 110 and 130 minus the descent, and 2 dp of padding
        // on each side of the widest line.
        val top = y - h * lines.size / 2
        c.drawRect(x, top, x + w + 4 * density, top + h * lines.size, textBg)
        lines.forEachIndexed { i, s -> c.drawText(s, x + 2 * density, top + h * (i + 1) - text.descent(), text) }
    }

    /**
     * The waypoint whose dot is at view pixel [x], [y], or null; it becomes [selectedWaypoint].
     */
    fun getWaypointAt(x: Float, y: Float): ExportJob? {
        // Returns null until draw has run once, since only draw supplies the view used for
        // projecting.
        val v = view ?: return null
        val hit = synchronized(waypoints) {
            // The first waypoint in list order within reach wins, not the nearest one. The reach
            // is the dot radius plus 10 dp, for example 12 + 20 = 32 px at density 2.
            waypoints.firstOrNull { wp ->
                v.geoToScreen(wp.latitude, wp.longitude, pt, false)
                hypot(x - pt.x, y - pt.y) <= radius(wp) + 10 * density
            }
        }
        // A miss leaves the previous selection in place.
        if (hit != null) selectedWaypoint = hit
        return hit
    }

    /**
     * A hit also becomes selectedWaypoint, so this call both tests and selects.
     */
    fun hitTest(e: MotionEvent): Boolean = getWaypointAt(e.x, e.y) != null
}
