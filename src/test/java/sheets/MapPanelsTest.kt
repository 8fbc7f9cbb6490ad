/*
 * Adds each map sheet and panel to a plain AppCompatActivity host, or drives it directly, and
 * checks the text it renders, the choice it reports, or the box it moves. The add helper commits a
 * fragment into android.R.id.content and returns its view. sheet reads that view's title and
 * details into a pair, so one assertEquals covers both. Sheet data is first stored through the
 * app's own databases, so each fragment finds its item by id. The host implements
 * ListSelectionDialog.Callback, so the unit picked in the list can be seen.
 */
package sheets

import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.map.overlay.BoundingBoxOverlay
import com.miberen.mapapp.R
import com.miberen.mapapp.ScreenTileMapView2
import data.RouteRepository
import db.TrackDatabase
import db.WaypointDatabase
import dialogs.ListSelectionDialog
import dialogs.ListSelectionDialog.TrackingBinderSelection
import geo.BoundingBox
import geo.GeoPoint
import geo.ScreenPointF
import model.ExportJob
import model.RouteInfo
import model.Track
import navigation.MarkerInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import routecalc.CalcRouteFragment
import routing.NavigationUpdateInfo
import search.SearchResult
import tracking.TrackState
import util.UnitFormat
import util.Units

/**
 * The map's sheets and panels in a plain host: what they show, the unit
 * choice, route calculation with the navigation panel, and the trim box drag.
 */
@RunWith(RobolectricTestRunner::class)
class MapPanelsTest {

    class Host : AppCompatActivity(), ListSelectionDialog.Callback {
        /**
         * Each selection paired with the result code the dialog reports.
         */
        val chosen = mutableListOf<Pair<Int, TrackingBinderSelection>>()
        override fun onListSelection(resultCode: Int, selected: TrackingBinderSelection, data: Intent?) {
            chosen.add(resultCode to selected)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built when the test instance is constructed, so every test starts with a resumed host.
     */
    private val act = Robolectric.buildActivity(Host::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * commitNow makes the view exist when requireView is called.
     */
    private fun add(f: Fragment) = f.also { act.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow() }.requireView()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Title and details as a pair; every BottomSheetFragment is expected to have both views.
     */
    private fun sheet(f: BottomSheetFragment<*>) = add(f).let { it.text(R.id.sheetTitle) to it.text(R.id.sheetDetails) }

    @Test
    fun eachSheetShowsItsItemAndASheetShownTakesTheNextItemInPlace() {
        // The waypoint is stored first, and the sheet is given wp.id to look it up.
        val wp = ExportJob("Cabin", 49.5, -123.25, 0).also { it.description = "Key"; WaypointDatabase.getInstance(app).storeWaypoint(it) }
        val route = RouteRepository.getInstance(app).storeRoute(RouteInfo(RouteInfo.Info(-1, "Ridge"), arrayListOf(GeoPoint(49.0, -123.0), GeoPoint(49.01, -123.0))))
        val track = TrackDatabase.getInstance(app).storeTrack(Track(name = "Morning"))
        val loc = Location("gps").apply { latitude = 49.5; longitude = -123.25; accuracy = 5f }
        // Details put the description on one line and the coordinates on the next.
        assertEquals("Cabin" to "Key\n49.5, -123.25", sheet(FeatureDetailsFragment().apply { arguments = bundleOf("featureId" to wp.id) }))
        // The two points are 0.01° of latitude apart, about 1.11 km.
        assertEquals("Ridge" to "2 points, 1.11 km", sheet(RouteInfoFragment().apply { arguments = bundleOf("routeId" to route) }))
        assertEquals("Morning", sheet(TrackInfoFragment().apply { arguments = bundleOf("trackId" to track) }).first)
        // LocationInfoFragment takes its Location through setItem rather than arguments; an
        // accuracy of 5 shows as "± 5 m".
        assertEquals("My location" to "49.5, -123.25\n± 5 m", sheet(LocationInfoFragment().apply { setItem(loc) }))
        assertEquals("Inn" to "49.5, -123.25", sheet(SearchResultFragment().apply { arguments = bundleOf("searchResult" to SearchResult("Inn", 49.5, -123.25)) }))
        // 1.0 and 2.0 print as "1, 2", so whole numbers lose their ".0" while 49.5 keeps its
        // decimal.
        assertEquals("Left" to "1, 2", sheet(MarkerInfoFragment().apply { arguments = MarkerInfoFragment.createArguments(MarkerInfo(GeoPoint(1.0, 2.0), "Left")) }))
        val gp = GeoPointInfoFragment().apply { arguments = bundleOf("gp" to GeoPoint(49.5, -123.25)) }
        assertEquals("Point" to "49.5, -123.25", sheet(gp))
        // update swaps the point on the shown sheet, and the details change in the same view
        // without a new fragment.
        gp.update(app, GeoPoint(-33.9, 18.4))
        assertEquals("-33.9, 18.4", gp.requireView().text(R.id.sheetDetails))
        // hide removes the fragment, so it is no longer added.
        gp.hide()
        assertTrue(!gp.isAdded)
    }

    @Test
    fun aUnitChosenInTheListReachesTheHostAndFormatsInThatSystem() {
        // The code passed to newInstance comes back unchanged in onListSelection along with the
        // chosen item.
        val d = ListSelectionDialog.newInstance("Units", 4566, arrayListOf(TrackingBinderSelection("km"), TrackingBinderSelection("mi")))
        d.show(act.supportFragmentManager, "units")
        // Idling shows the dialog and fills its list, so the list can be clicked.
        idle()
        // Position 1 is "mi".
        shadowOf((d.dialog as AlertDialog).listView).performItemClick(1)
        assertEquals(4566 to "mi", act.chosen.single().let { it.first to it.second.label })
        val mi = UnitFormat.Item(Units.Type.IMPERIAL)
        // 100 m is 328.08 ft, giving "328 ft"; 1609.344 m is one mile, giving "1.00 mi"; 26.8224
        // m/s is 60 mph, giving "60.0 mph".
        assertEquals(listOf("328 ft", "1.00 mi", "60.0 mph"), listOf(mi.formatDistance(100.0), mi.formatDistance(1609.344), mi.formatSpeed(26.8224)))
    }

    @Test
    fun aRouteCalculatedBetweenTwoPointsIsListedAndFollowedStepByStepInTheNavigationPanel() {
        // The end is 0.01° north (about 1112 m) and 0.015° east (about 1095 m at 49°), so the
        // straight line is about 1.56 km heading northeast.
        val calc = CalcRouteFragment().apply { arguments = bundleOf("startPoint" to GeoPoint(49.0, -123.0), "endPoint" to GeoPoint(49.01, -122.985)) }
        assertEquals("Head northeast for 1.56 km\nArrive at the destination", add(calc).text(R.id.calcRouteSteps))
        // A tap at 10, 10 is not taken by the calculation fragment.
        assertFalse(calc.onTap(10f, 10f))
        // The panel is handed no route here, yet it shows the steps of the route just calculated.
        val nav = NavigationUpdateInfo()
        val n = add(nav)
        assertEquals("Step 1 of 2" to "Head northeast for 1.56 km", n.text(R.id.navStep) to n.text(R.id.navInstruction))
        // After two advances from step 1 and an update, the expected text is still step 2 of 2,
        // the last step.
        nav.showNextStep()
        nav.showNextStep()
        nav.onNavigationUpdate(app, TrackState(2048))
        assertEquals("Step 2 of 2" to "Arrive at the destination", n.text(R.id.navStep) to n.text(R.id.navInstruction))
        // Turning instructions off hides the instruction view with GONE, not INVISIBLE.
        nav.setShowInstructions(false)
        assertEquals(View.GONE, n.findViewById<View>(R.id.navInstruction).visibility)
    }

    @Test
    fun theTrimBoxIsDraggedByItsCornerAndMovedByItsInside() {
        // Laid out by hand at 512 × 512, so geoToScreen and screenToGeoPoint have a size to work
        // with.
        val map = ScreenTileMapView2(app).apply { layout(0, 0, 512, 512) }
        // Arguments are north, east, south and west, in the order that the assertion below reads
        // back.
        val box = BoundingBox(40.0, 40.0, -40.0, -40.0)
        val o = BoundingBoxOverlay(app, box)
        val p = ScreenPointF()
        // Puts the point on screen, then sends down at it and move and up at the offset (factor 0,
        // then 1). The result is true only if all three events are consumed, and all() stops at
        // the first refusal.
        fun drag(lat: Double, lon: Double, dx: Float, dy: Float): Boolean {
            map.geoToScreen(lat, lon, p, false)
            return listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f).all { (a, f) ->
                o.onTouch(MotionEvent.obtain(0, 0, a, p.x + dx * f, p.y + dy * f, 0), map)
            }
        }
        // The expected new corner is the screen point 30 px right of and 30 px above the
        // north-east corner, converted back to latitude and longitude.
        val g = GeoPoint()
        map.geoToScreen(40.0, 40.0, p, false)
        map.screenToGeoPoint(p.x + 30, p.y - 30, g)
        // Dragging the north-east corner moves only north and east; south and west stay at -40.
        assertTrue(drag(40.0, 40.0, 30f, -30f))
        assertEquals(listOf(g.lat, g.lon, -40.0, -40.0), listOf(box.north, box.east, box.south, box.west))
        // The width is kept before the drag so that a move can be told apart from a resize.
        val width = box.east - box.west
        // A drag starting at 0, 0 inside the box moves the whole box east: the width stays and
        // west rises above -40.
        assertTrue(drag(0.0, 0.0, 40f, 0f))
        assertEquals(width, box.east - box.west, 1e-9)
        assertTrue(box.west > -40.0)
        // A touch at -80, -170, outside the box and away from its corners, is not consumed.
        assertTrue(!drag(-80.0, -170.0, 0f, 0f))
    }
}
