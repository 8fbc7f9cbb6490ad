/*
 * Edits one route as an ordered list of points, kept in `points` and `selected` from PointEditor,
 * with `joined` set to true. `start` loads the stored route for `routeId`, or treats it as new
 * (`routeId` -1) when none is found. It then listens for the save dialog's fragment result, so a
 * successful save takes the stored id and name and clears `changed`. Adding, removing (`onTap`)
 * and moving points all set `changed`. `finish`, called after `start`, removes that listener, and
 * with unsaved changes and more than one point it passes the route to
 * `touchHandler.showRouteEditor` with true; `onAction` passes false.
 */
package editing

import android.view.Menu
import android.view.MotionEvent
import com.miberen.mapapp.BaseMapActivity
import com.miberen.mapapp.R
import data.RouteRepository
import dialogs.WaypointEditorFragment
import geo.GeoPoint
import model.ExportJob
import model.RouteInfo
import util.DistanceUnits
import util.NumberFormatter
import util.format

/**
 * The route editor: a tap on the map adds a route point, a long press removes the one under it,
 * a point is dragged to move it. Save opens the save-route dialog; closing the editor with
 * unsaved changes asks whether to store them.
 *
 * @param routeId the stored route to edit, or -1 for a new one
 */
class RouteController(activity: BaseMapActivity, routeId: Long = -1L) : PointEditor(activity) {

    /**
     * Reset to -1 when `start` finds no stored route; replaced by the id from the save dialog's
     * result.
     */
    var routeId = routeId
        private set
    private var name = activity.getString(R.string.route_new)
    private var changed = false

    override val joined = true

    override fun start() {
        // A null from `findRoute` leaves `points` empty, and the elvis branch marks the route as
        // new.
        RouteRepository.getInstance(activity).findRoute(routeId)?.let {
            name = it.name
            points.addAll(it.points)
        } ?: run { routeId = -1L }
        // A route stored through the save dialog is edited on under its id and name.
        activity.supportFragmentManager.setFragmentResultListener(WaypointEditorFragment.RESULT_KEY, activity) { _, b ->
            if (b.getInt("action") == 2311 && b.getBoolean("saved") && b.getLong("id") >= 0) {
                routeId = b.getLong("id")
                name = b.getString("name") ?: name
                // After a save the current points count as stored, so `finish` does not hand them
                // on again.
                changed = false
                update()
            }
        }
        super.start()
    }

    override fun finish() {
        if (!isActive) return
        super.finish()
        activity.supportFragmentManager.clearFragmentResultListener(WaypointEditorFragment.RESULT_KEY)
        // A route of one point is never handed on. The `isStateSaved` check skips this once the
        // fragment manager has saved its state, when fragment transactions can no longer be
        // committed.
        if (changed && points.size > 1 && !activity.supportFragmentManager.isStateSaved) activity.touchHandler.showRouteEditor(true, route())
    }

    /**
     * The list is copied, so later edits to `points` don't change the route handed out; the
     * GeoPoint objects themselves are shared.
     */
    private fun route() = RouteInfo(RouteInfo.Info(routeId, name), ArrayList(points))

    private fun add(p: GeoPoint) {
        points.add(p)
        // The new point goes at the end and becomes the selected one.
        selected = points.size - 1
        changed = true
        update()
    }

    /** A long press removes the route point under it. */
    fun onTap(x: Float, y: Float): Boolean {
        // A negative index means no point is under (x, y); the press is then not consumed.
        val i = indexAt(x, y)
        if (i < 0) return false
        points.removeAt(i)
        // The selection is cleared, since the indices after the removed point shift down by one.
        selected = -1
        changed = true
        update()
        return true
    }

    fun onSingleTap(e: MotionEvent): Boolean {
        add(geoAt(e.x, e.y))
        return true
    }

    /** Adds [p] (a waypoint's or the location's exact position) to the route; [center] centres the map on it. */
    fun selectPoint(p: GeoPoint, center: Boolean) {
        // Only the latitude and longitude are copied, so `p`'s attributes are not carried over and
        // dragging the new point leaves `p` unchanged.
        add(GeoPoint(p.lat, p.lon))
        if (center) activity.mapView.centerOn(p.lat, p.lon)
    }

    /**
     * The waypoint's name is kept in the point's "label" attribute; the altitude stays 0.
     */
    fun addWaypoint(wp: ExportJob) = add(GeoPoint(wp.latitude, wp.longitude).apply { setProperty("label", wp.name) })

    override fun moved(i: Int) {
        changed = true
    }

    override fun title(): String = name

    override fun subtitle(): String = activity.getString(R.string.route_points, points.size,
        DistanceUnits.convert(NumberFormatter.totalDistance(points), null).format(activity))

    override fun fillMenu(menu: Menu) {
        menu.add(0, R.id.menuRouteSave, 0, R.string.save).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onAction(itemId: Int): Boolean {
        // Save is handled only with at least two points; with fewer, the item is reported as
        // unhandled.
        if (itemId != R.id.menuRouteSave || points.size < 2) return false
        activity.touchHandler.showRouteEditor(false, route())
        return true
    }
}
