/*
 * Serves as the base of the map point editors, acting both as a map overlay and as an action mode
 * callback. start adds the overlay and opens the mode; finish removes both. Closing the mode ends
 * the editor unless the activity is being recreated. Subclasses fill points and supply the title,
 * the menu and the reaction to a move. onTouch, fed the map's touch events, picks the point within
 * twice the radius of the finger and drags it once the finger passes the touch slop. It reports
 * moved once, on release.
 */
package editing

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.appcompat.view.ActionMode
import app.map.overlay.LocationSource
import com.miberen.mapapp.BaseMapActivity
import com.miberen.mapapp.MapView
import geo.GeoPoint
import geo.ScreenPointF
import kotlin.math.hypot

/**
 * The base of the map's point editors: the points are drawn on the map while the editor's action
 * mode runs, and a point is dragged to move it.
 */
abstract class PointEditor(protected val activity: BaseMapActivity) : LocationSource(), ActionMode.Callback {

    /**
     * Points are held as mutable GeoPoints, and a drag changes them in place through setLatLon.
     */
    protected val points = ArrayList<GeoPoint>()
    /**
     * The index into points of the highlighted point, or -1 for none. It stays set after a drag
     * ends.
     */
    protected var selected = -1
    private var dragging = false
    private var moving = false
    /**
     * The position where the press started, measured against the touch slop.
     */
    private val down = ScreenPointF()
    private val slop = ViewConfiguration.get(activity).scaledTouchSlop
    private var actionMode: ActionMode? = null
    /**
     * 10 dp in pixels, for example 30 px at density 3. The hit area is twice that.
     */
    private val radius = 10 * activity.resources.displayMetrics.density
    /**
     * Scratch points reused by indexAt and draw so nothing is allocated per point. prev keeps the
     * previous point for the joining line.
     */
    private val pt = ScreenPointF()
    private val prev = ScreenPointF()
    /**
     * The stroke width, a third of the radius, applies to the joining lines. The circles are
     * filled because the paint keeps its default style.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = radius / 3 }

    var isActive = false
        private set

    /** Whether the points are joined by lines. */
    protected abstract val joined: Boolean

    protected abstract fun title(): String

    protected abstract fun subtitle(): String?

    /** Told when point [i] was dragged to its new place. */
    protected abstract fun moved(i: Int)

    protected open fun onAction(itemId: Int): Boolean = false

    /** Adds the items of the action mode's menu. */
    protected open fun fillMenu(menu: Menu) {}

    open fun start() {
        isActive = true
        activity.mapView.addOverlay(this)
        actionMode = activity.startSupportActionMode(this)
        update()
    }

    open fun finish() {
        // A second call does nothing. This matters because closing the mode re-enters finish
        // through onDestroyActionMode.
        if (!isActive) return
        isActive = false
        activity.mapView.removeOverlay(this)
        // This triggers onDestroyActionMode, whose call to finish returns early at the isActive
        // check.
        actionMode?.finish()
        actionMode = null
        activity.mapView.refresh()
    }

    /** Shows the editor's state again in its action mode and on the map. */
    fun update() {
        actionMode?.title = title()
        actionMode?.subtitle = subtitle()
        activity.mapView.refresh()
    }

    protected fun geoAt(x: Float, y: Float) = GeoPoint().also {
        activity.mapView.screenToGeoPoint(x, y, it)
        it.normalize()
    }

    /** The point drawn at view pixel [x], [y], or -1. */
    protected fun indexAt(x: Float, y: Float) = points.indexOfFirst {
        activity.mapView.geoToScreen(it.lat, it.lon, pt, false)
        // When hit areas overlap, the first point in list order wins. Each point's screen position
        // is computed into pt.
        hypot(x - pt.x, y - pt.y) <= radius * 2
    }

    /** Drags the point under the finger. */
    fun onTouch(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val i = indexAt(e.x, e.y)
                // Returning false lets a press beside all points reach the map, for example to pan
                // it.
                if (i < 0) return false
                selected = i
                dragging = true
                down.x = e.x
                down.y = e.y
                update()
                // The press goes on to the map's gesture detector too, which tells of a long press.
                return false
            }
            // The point follows the finger once it leaves the touch slop; a long press may have removed it.
            MotionEvent.ACTION_MOVE -> if (dragging && selected >= 0 && (moving || hypot(e.x - down.x, e.y - down.y) > slop)) {
                moving = true
                // Only the selected point's coordinates change here; moved is called on release.
                geoAt(e.x, e.y).let { points[selected].setLatLon(it.lat, it.lon) }
            } else return false
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!dragging) return false
                dragging = false
                moving = false
                // moved also runs on ACTION_CANCEL and for a tap that never passed the slop.
                moved(selected)
                update()
            }
            else -> return dragging
        }
        activity.mapView.refresh()
        return true
    }

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        for ((i, p) in points.withIndex()) {
            mapView.geoPointToScreen(p, pt)
            // Lines run from prev to pt, so points are joined in list order. prev is first read
            // only after the first point has set it.
            if (joined && i > 0) {
                paint.color = Color.rgb(25, 118, 210)
                c.drawLine(prev.x, prev.y, pt.x, pt.y, paint)
            }
            paint.color = if (i == selected) Color.rgb(255, 111, 0) else Color.rgb(13, 71, 161)
            // The selected point is 1.4 times larger, for example 42 px instead of 30 at density
            // 3.
            c.drawCircle(pt.x, pt.y, if (i == selected) radius * 1.4f else radius, paint)
            prev.x = pt.x
            prev.y = pt.y
        }
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        fillMenu(menu)
        return true
    }

    /**
     * false tells the framework the menu did not change.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = onAction(item.itemId)

    /** The mode was closed (its close button or back): the editor ends. */
    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        // During a configuration change, only the mode reference is dropped and the editor stays
        // active.
        if (!activity.isChangingConfigurations) finish()
    }
}
