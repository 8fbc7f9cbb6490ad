/*
 * Drives one activity through a long scripted session. It stores a waypoint and a two-point track,
 * builds the map activity and draws the map once. It then feeds touches and back presses straight
 * into the activity's touch handler and checks the bottom sheet, the saved route, the moved
 * waypoint and what survives recreation. The steps depend on their order: the route saved midway
 * supplies the id that is reopened before rotation, and each back press is judged against whatever
 * is open at that moment.
 */
package com.miberen.mapapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.ActionBarContextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.map.overlay.LocationSource
import data.RouteRepository
import db.TrackDatabase
import db.WaypointDatabase
import dialogs.ListSelectionDialog
import editing.PointEditor
import geo.GeoPoint
import geo.ScreenPointF
import model.ExportJob
import model.Track
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import sheets.BottomSheetFragment
import java.time.Duration
import kotlin.math.abs

/**
 * Touches on the main map (TileMapTouchHandler): sheets of a tapped waypoint and track, the long
 * click marker, back order, the route editor's points (a long press removes one) and save, the
 * waypoint editor's drag and distance unit, rotation with the route editor and the trim box.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapTouchTest {

    /**
     * The Robolectric application context, used for the databases and preferences that are seeded
     * before the activity starts.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper's queued work, so fragment transactions and posted callbacks from a
     * touch have happened before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Builds a motion event at the given screen point, shifted horizontally by dx; down time and
     * event time are the same instant.
     */
    private fun ev(a: Int, p: ScreenPointF, dx: Float = 0f) = SystemClock.uptimeMillis().let { MotionEvent.obtain(it, it, a, p.x + dx, p.y, 0) }
    /**
     * Projects a latitude and longitude onto the view's current screen pixels, so a tap lands
     * exactly on a stored point.
     */
    private fun at(act: BaseMapActivity, lat: Double, lon: Double) = ScreenPointF().also { act.mapView.geoToScreen(lat, lon, it, false) }
    /**
     * Gives the title and details text of the bottom sheet fragment, or null when no sheet is
     * attached or it has no view.
     */
    private fun sheet(act: BaseMapActivity) = (act.supportFragmentManager.findFragmentByTag("bottom_sheet_frag") as BottomSheetFragment<*>?)
        ?.view?.let { it.findViewById<TextView>(R.id.sheetTitle).text.toString() to it.findViewById<TextView>(R.id.sheetDetails).text.toString() }

    @Test
    fun tapsOpenSheetsBackUnwindsAndTheEditorsEditOnTheMainMap() {
        // Enables the marker preference that the later long-click step relies on; it is committed
        // before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mrkr.lng_clck", true).commit()
        // Stored before the activity starts; its id is reused later when the waypoint editor is
        // opened.
        val wp = ExportJob("Cabin", 10.0, 20.0, 0).also { WaypointDatabase.getInstance(app).storeWaypoint(it) }
        // Both points are at latitude -10, at longitudes -20 and -10, so a tap at longitude -15
        // falls in the middle of the track's only segment.
        val trackId = TrackDatabase.getInstance(app).run {
            storeTrack(Track(name = "Morning")).also { addPoint(it, 0, -10.0, -20.0); addPoint(it, 0, -10.0, -10.0) }
        }
        // setup() runs the activity through create, start, resume and visible, so the map view has
        // a size before any screen projection is taken.
        val ctl = Robolectric.buildActivity(CanadaFMMapsActivity::class.java).setup()
        val act = ctl.get()
        val th = act.touchHandler
        // The track overlay gets the stored track with colour -65536, which as an ARGB int is
        // opaque red.
        act.getOverlayManager()!!.run { getOverlay(2); (getOverlay(3) as app.map.overlay.TrackOverlay).addTrack(TrackDatabase.getInstance(app).getTrack(trackId)!!, -65536) }
        // One draw into an offscreen bitmap of the view's size before any touch, so the overlays
        // have been rendered at the current projection.
        act.mapView.draw(Canvas(Bitmap.createBitmap(act.mapView.width, act.mapView.height, Bitmap.Config.ARGB_8888)))
        // A down event on the waypoint's own screen position is consumed and, after idling, opens
        // its sheet.
        assertTrue(th.handleMapTouch(ev(MotionEvent.ACTION_DOWN, at(act, 10.0, 20.0)))); idle()
        assertEquals("Cabin", sheet(act)!!.first)
        assertTrue(th.handleMapTouch(ev(MotionEvent.ACTION_DOWN, at(act, -10.0, -15.0)))); idle()
        assertEquals("Morning", sheet(act)!!.first)
        // A long click drops the marker and shows where.
        val c = ScreenPointF().apply { x = act.mapView.width / 2f; y = act.mapView.height / 2f }
        // With the preference on, a tap at the view's centre is consumed and opens a sheet titled
        // Point.
        assertTrue(th.handleTap(c.x, c.y)); idle()
        // The centre converted back to coordinates and normalized; its formatted latitude must
        // start the sheet's details.
        val g = GeoPoint().also { act.mapView.screenToGeoPoint(c.x, c.y, it); it.normalize() }
        assertEquals("Point", sheet(act)!!.first)
        assertTrue(sheet(act)!!.second.startsWith(util.NumberFormatter.formatCoordinate(g.lat)))
        // Back closes the sheet first, then the route editor, which asks to save its points.
        th.startNewRoute()
        // A route editor is started and a sheet is shown over it, so two things are open when back
        // is pressed.
        th.showGeoPointInfo(g); idle()
        // The first back press closes only the sheet and leaves the editor open.
        assertTrue(th.handleBackPress()); idle()
        assertEquals(null, sheet(act))
        // Taps 100 pixels either side of the centre add two route points; the third tap, at the
        // centre, makes three.
        assertTrue(th.handleOverlayTouch(ev(MotionEvent.ACTION_UP, c, -100f)))
        assertTrue(th.handleOverlayTouch(ev(MotionEvent.ACTION_UP, c, 100f)))
        // A long press on one of three points removes it.
        assertTrue(th.handleOverlayTouch(ev(MotionEvent.ACTION_UP, c)))
        // A down at the +100 point is held for a second of looper time, then released, through the
        // real view; this long press removes that point and leaves two.
        act.mapView.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, c, 100f)); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        act.mapView.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, c, 100f))
        // This back press ends the route editor and shows the save prompt; the next one has
        // nothing left to close and returns false.
        assertTrue(th.handleBackPress()); idle()
        assertFalse(th.handleBackPress())
        // The save prompt is the fragment tagged dialog; its text field gets the name and the
        // positive button saves.
        val d = (act.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).dialog as AlertDialog
        d.findViewById<EditText>(android.R.id.edit)!!.setText("Lake loop")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // The saved route is read back under the id that RouteHolder now holds, and must have the
        // new name and the two remaining points.
        val id = RouteHolder.getRoute()!!.info.getId()
        assertEquals("Lake loop" to 2, RouteRepository.getInstance(app).findRoute(id)!!.let { it.name to it.points.size })
        // The waypoint editor moves a waypoint by drag.
        th.startWaypointEditing(wp.id)
        val p = at(act, 10.0, 20.0)
        // ACTION_DOWN is 0 and must not be consumed; the move and the up are consumed and sit 40
        // pixels right of the waypoint.
        for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) assertEquals(a != 0, th.handleMapTouch(ev(a, p, if (a == 0) 0f else 40f)))
        // The expected longitude is the start position plus 40 pixels, converted back, and it is
        // compared to within 1e-9 degrees.
        val moved = GeoPoint().also { act.mapView.screenToGeoPoint(p.x + 40, p.y, it) }
        assertEquals(moved.lon, WaypointDatabase.getInstance(app).getWaypoint(wp.id)!!.longitude, 1e-9)
        // Its distance from the last fix in the unit chosen in its menu.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { time = System.currentTimeMillis() })
        // actionMode is private in PointEditor and is read by reflection to reach the editor's
        // menu and subtitle.
        val mode = PointEditor::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(th.waypointController) as ActionMode
        // The unit item opens a list dialog; clicking its second entry switches the subtitle's
        // distance to miles.
        mode.menu.performIdentifierAction(R.id.menuWpUnit, 0); idle()
        (act.supportFragmentManager.fragments.filterIsInstance<ListSelectionDialog>().single().dialog as AlertDialog).listView.performItemClick(null, 1, 1)
        assertTrue("${mode.subtitle}".endsWith(" mi away"))
        // Back closes the waypoint editor.
        assertTrue(th.handleBackPress())
        // Rotation keeps an open route editor.
        th.openRoute(id)
        // recreate() destroys and rebuilds the activity as a rotation would; the new touch handler
        // must hold the same route id, still active.
        ctl.recreate()
        assertEquals(id to true, ctl.get().touchHandler.routeController!!.let { it.routeId to it.isActive })
        // A trim box, without the route's subtitle, comes back after a rotation with its size.
        ctl.get().touchHandler.startTrimBox()
        // The trim box's context bar shows no subtitle, unlike the route editor's.
        assertEquals(null, ctl.get().findViewById<ActionBarContextView>(androidx.appcompat.R.id.action_context_bar).subtitle)
        // A second recreation with the trim box open; idling lets the restored state be applied.
        ctl.recreate(); idle()
        var len = 0f
        // A Canvas that only adds up the horizontal and vertical extent of every line drawn; more
        // than 100 pixels means the box came back with a real size.
        ctl.get().getOverlayManager()!!.getBoundingBoxOverlay()!!.draw(object : Canvas() {
            override fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, p: Paint) { len += abs(x1 - x0) + abs(y1 - y0) }
        }, ctl.get().mapView, LocationSource.DrawTarget.VIEW, null)
        assertTrue(len > 100)
    }
}
