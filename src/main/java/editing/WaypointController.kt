/*
 * Edits stored waypoints as draggable points and keeps two lists in step: `waypoints` holds the
 * records and `points` their positions at the same indices. Every add appends to both, and `moved`
 * rebuilds the record at the moved index. `start` loads the given ids, selects the first and hides
 * the waypoint overlay; `finish` shows it again. Every add and move is written to the database at
 * once through `storeWaypoint`. The subtitle gives the distance and time to the selected waypoint
 * from the last known location, in the units set by `setUnit` and `setEteUnit` or the app default.
 */
package editing

import android.view.Menu
import android.view.MotionEvent
import com.miberen.mapapp.BaseMapActivity
import com.miberen.mapapp.R
import data.AppSettings
import db.WaypointDatabase
import dialogs.ListSelectionDialog
import geo.GeoPoint
import model.ExportJob
import util.DialogUtils
import util.LocationUtils
import util.UnitFormat
import util.Units

/**
 * The waypoint editor: the waypoints edited are dragged to move them, a tap selects one, a long
 * press adds one; each change is stored at once. While it runs, the map's waypoint overlay is
 * hidden, so touches reach the edited waypoints. Its subtitle tells the selected waypoint's
 * distance from the last known location and, while moving, the time to get there, in the units
 * chosen through its menu.
 *
 * @param wpId the waypoint to edit, or -1
 * @param wpIds the waypoints to edit, instead of [wpId]
 */
class WaypointController(activity: BaseMapActivity, private val wpId: Long, private val wpIds: LongArray? = null) : PointEditor(activity) {

    /** A unit system in the unit choice lists. */
    class Selection(val unitType: Units.Type, label: String) : ListSelectionDialog.TrackingBinderSelection(label)

    /**
     * Kept parallel to `points`: index i of one belongs to index i of the other.
     */
    private val waypoints = ArrayList<ExportJob>()
    private var unit: UnitFormat.Item? = null
    private var eteUnit: UnitFormat.Item? = null
    /**
     * A getter, so the database instance is looked up on each use.
     */
    private val db get() = WaypointDatabase.getInstance(activity)

    override val joined = false

    override fun start() {
        // `wpIds` takes precedence over `wpId`; with neither (a negative `wpId`) nothing is
        // loaded.
        for (id in wpIds ?: if (wpId >= 0) longArrayOf(wpId) else LongArray(0)) {
            // An id the database doesn't return is skipped in both lists, so they stay the same
            // length.
            db.getWaypoint(id)?.let {
                waypoints.add(it)
                points.add(it.geoPoint)
            }
        }
        // Selects the first loaded waypoint, or nothing when none was found.
        selected = if (points.isEmpty()) -1 else 0
        activity.getOverlayManager()?.getWaypointOverlay()?.setVisible(false)
        super.start()
    }

    override fun finish() {
        if (!isActive) return
        super.finish()
        activity.getOverlayManager()?.getWaypointOverlay()?.setVisible(true)
    }

    /** A long press adds a waypoint there. */
    fun onTap(x: Float, y: Float): Boolean {
        // A long press always stores a new waypoint and consumes the event.
        addPoint(geoAt(x, y))
        return true
    }

    fun onSingleTap(e: MotionEvent): Boolean {
        val i = indexAt(e.x, e.y)
        // A tap away from every point is not consumed and leaves the selection as it was.
        if (i < 0) return false
        selected = i
        update()
        return true
    }

    /** Moves the selected waypoint to [p] (or adds one there, with none selected); [center] centres the map on it. */
    fun selectPoint(p: GeoPoint, center: Boolean) {
        // With nothing selected, `p` is stored as a new waypoint; otherwise the selected point is
        // moved, and `moved` rewrites and stores its record.
        if (selected < 0) addPoint(p) else {
            points[selected].setLatLon(p.lat, p.lon)
            moved(selected)
            update()
        }
        if (center) activity.mapView.centerOn(p.lat, p.lon)
    }

    /** Stores a new waypoint at [p] and selects it. */
    fun addPoint(p: GeoPoint) {
        // Named with the default waypoint string and stamped with the current time.
        val wp = ExportJob(activity.getString(R.string.wp_default), p.lat, p.lon, System.currentTimeMillis())
        db.storeWaypoint(wp)
        waypoints.add(wp)
        // A separate GeoPoint, so later drags don't change `p`.
        points.add(GeoPoint(p.lat, p.lon))
        selected = points.size - 1
        update()
    }

    override fun moved(i: Int) {
        val old = waypoints[i]
        // The new record takes the point's new position and carries over name, time, type, id,
        // activity and description from the old one.
        waypoints[i] = ExportJob(old.name, points[i].lat, points[i].lon, old.time, old.type).also {
            it.id = old.id
            it.activity = old.activity
            it.description = old.description
        }
        db.storeWaypoint(waypoints[i])
    }

    /** The unit of the distance; null for the app's default. */
    fun setUnit(u: UnitFormat.Item?) {
        unit = u
    }

    /** The unit of the speed the time to the waypoint is reckoned at; null for the app's default. */
    fun setEteUnit(u: UnitFormat.Item?) {
        eteUnit = u
    }

    override fun title(): String = waypoints.getOrNull(selected)?.name ?: activity.getString(R.string.wp_editor)

    override fun subtitle(): String? {
        val p = points.getOrNull(selected) ?: return null
        // Without a selected point or a last known location there is no subtitle.
        val l = LocationUtils.getLastKnownLocation(activity) ?: return null
        // `distanceBetween` writes the distance in metres into d[0].
        val d = FloatArray(1)
        android.location.Location.distanceBetween(l.latitude, l.longitude, p.lat, p.lon, d)
        // The default unit follows the app's metric/imperial setting.
        val def = UnitFormat.Item(if (AppSettings.getInstance(activity).isMetricImperial()) Units.Type.IMPERIAL else Units.Type.METRIC)
        val dist = activity.getString(R.string.wp_away, (unit ?: def).formatDistance(d[0].toDouble()))
        // Without a positive speed only the distance is shown.
        if (!l.hasSpeed() || l.speed <= 0f) return dist
        // Whole minutes at the current speed in m/s: 3000 m at 5 m/s is 600 s, so 10, passed on as
        // hours 0 and minutes 10; seconds are dropped.
        val min = (d[0] / l.speed / 60).toInt()
        return dist + " · " + activity.getString(R.string.wp_ete, min / 60, min % 60, (eteUnit ?: def).formatSpeed(l.speed.toDouble()))
    }

    override fun fillMenu(menu: Menu) {
        menu.add(0, R.id.menuWpUnit, 0, R.string.wp_unit)
        menu.add(0, R.id.menuWpEteUnit, 0, R.string.wp_ete_unit)
    }

    override fun onAction(itemId: Int): Boolean {
        // 4566 goes with the distance unit and 4565 with the time-to-go unit; any other item is
        // not handled.
        val code = when (itemId) {
            R.id.menuWpUnit -> 4566
            R.id.menuWpEteUnit -> 4565
            else -> return false
        }
        val labels = activity.resources.getStringArray(R.array.unit_types)
        // One entry per Units.Type, labelled from `unit_types` by ordinal, so that array must list
        // the types in enum order.
        val items = ArrayList(Units.Type.values().map { Selection(it, labels[it.ordinal]) })
        DialogUtils.showDialogFragment(activity, ListSelectionDialog.newInstance(activity.getString(
            if (code == 4566) R.string.wp_unit else R.string.wp_ete_unit), code, items))
        return true
    }
}
