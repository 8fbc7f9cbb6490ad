/*
 * Opens the main map activity with native graphics and checks how preferences, intent extras, the
 * databases and menu actions shape it. Each test builds its own activity. A TileServer installed
 * per test object records the tile URLs the map requests and is closed after each test. Tiles are
 * awaited by drawing the map and idling the main looper, and fixes come from the shadowed
 * LocationManager. Tracking tests hand the activity a real TrackingService binder so its state can
 * be read directly.
 */
package com.miberen.mapapp

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.preference.PreferenceManager
import data.AppSettings
import db.TrackDatabase
import db.WaypointDatabase
import dialogs.ChooseLinkOrder
import dialogs.MsgDialogFragment
import geo.GeoPoint
import layers.LayerKeys
import model.ExportJob
import layertoggle.LayerToggleFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import tileserver.TileServer

/**
 * The main map (CanadaFMMapsActivity) with its tiles from the tile-server stand-in: the saved layer
 * at the saved centre and zoom, the layer toggle panel, centre on the last fix, the menu,
 * recreation; a start location; the stored waypoints, the grid and the centre label at open; the
 * start action, the menu's stop and the go-pro link; a purchase.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MainMapTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Every test object gets a new server, so each test sees only its own requests.
     */
    private val server = TileServer(setOf("atloweb.example", "maps.geogratis.gc.ca")).apply { install() }

    @After
    fun stop() = server.close()

    private fun layer(label: String) = LayerKeys.getInstance(app).listLayers(false, false).first { it.label == label }

    /** Draws the map until a tile request holds [part]. */
    private fun awaitRequest(act: BaseMapActivity, part: String) {
        val v = act.mapView
        // Each round draws the map into a fresh bitmap so visible tiles are requested, then runs
        // queued main-thread work. Up to 300 rounds with 20 ms sleeps give background fetches
        // several seconds.
        repeat(300) {
            v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
            shadowOf(Looper.getMainLooper()).idle()
            if (server.requests.any { part in it }) return
            Thread.sleep(20)
        }
        throw AssertionError("no request with $part in ${server.requests}")
    }

    private fun assertCentre(act: BaseMapActivity, lat: Double, lon: Double, zoom: Int) {
        val c = act.mapView.getMapCenter()
        // Rounds latitude and longitude to four decimals and compares them together with the zoom
        // level.
        assertEquals(listOf(lat, lon, zoom.toDouble()), listOf(Math.round(c.lat * 1e4) / 1e4, Math.round(c.lon * 1e4) / 1e4, act.mapView.zoomLevel.toDouble()))
    }

    @Test
    fun theSavedMapShowsItsTilesThePanelSwitchesTheLayerAndRecreationKeepsTheMap() {
        // The centre is stored in integer millionths, so 45420000 is 45.42 and -75700000 is -75.7.
        prefs.edit().putLong("map.layer.id", layer("OpenTopoMap").id).putInt("map.lat", 45420000)
            .putInt("map.lon", -75700000).putInt("map.zoom", 10).commit()
        val ctl = Robolectric.buildActivity(CanadaFMMapsActivity::class.java, Intent().putExtra("frst.strt", true)).setup()
        val act = ctl.get()
        assertCentre(act, 45.42, -75.70, 10)
        // Zoom 10 has 1024 columns, so x = (-75.7 + 180)/360 × 1024 ≈ 296.7 → 296, and the
        // Mercator row for 45.42° ≈ 366.6 → 366.
        awaitRequest(act, "atloweb.example/tiles/otm/10/296/366.png")

        // the first start opens the panel; a tap on Toporama shows it
        val list = (act.supportFragmentManager.findFragmentByTag("layerToggle") as LayerToggleFragment).requireView() as ListView
        val pos = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "Toporama" }
        // The click switches the map's tiled layer, and requests then go to the second host.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, 0)
        assertEquals("Toporama", act.mapView.tiledMapLayer!!.getLabel(act))
        awaitRequest(act, "maps.geogratis.gc.ca/wms/toporama_en?")

        // the base's items, the tracking item and the tracking sub menu
        val menu = MenuBuilder(act).also { act.onCreateOptionsMenu(it) }
        // All five ids must be present after onCreateOptionsMenu fills a plain MenuBuilder.
        assertTrue(listOf(160920, 160921, 160901, 160911, 160914).all { menu.findItem(it) != null })

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 62.45; longitude = -114.37; time = System.currentTimeMillis()
        })
        // Moves the map to the fix just set and to zoom 4.
        act.onOptionsItemSelected(RoboMenuItem(160921))
        assertCentre(act, 62.45, -114.37, 4)

        // recreate runs a full destroy and create, and the new instance must show the moved
        // centre, zoom 4 and the switched layer.
        ctl.recreate()
        val again = ctl.get()
        assertCentre(again, 62.45, -114.37, 4)
        assertEquals("Toporama", again.mapView.tiledMapLayer!!.getLabel(again))
    }

    @Test
    fun aStartLocationCentresTheMapAtTheSavedZoom() {
        prefs.edit().putInt("map.zoom", 7).commit()
        // The start location sets the centre while the zoom still comes from preferences. Without
        // the first-start extra, no toggle panel is added.
        val act = Robolectric.buildActivity(CanadaFMMapsActivity::class.java,
            Intent().putExtra("map_start_location", GeoPoint(45.42, -75.70))).setup().get()
        assertCentre(act, 45.42, -75.70, 7)
        assertNull(act.supportFragmentManager.findFragmentByTag("layerToggle"))
    }

    /**
     * Pushes one GPS fix per latitude at longitude -75.7, then idles the main looper so listeners
     * have run before the caller checks.
     */
    private fun feed(lm: LocationManager, vararg lats: Double) {
        for (lat in lats) shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = -75.7; time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theMapOpensWithTheStoredWaypointsAndTheGridAndLabelsItsCentre() {
        val db = WaypointDatabase.getInstance(app)
        for (n in listOf("Camp", "Dock")) db.storeWaypoint(ExportJob(n, 60.1, -100.1, 0L))
        // Enables the grid and stores a centre of 60, -100 at zoom 4, in integer millionths.
        prefs.edit().putBoolean("cb_gridoverlay_enabled", true).putInt("map.lat", 60000000).putInt("map.lon", -100000000).putInt("map.zoom", 4).commit()
        val act = Robolectric.buildActivity(CanadaFMMapsActivity::class.java).setup().get()
        val o = act.getOverlayManager()!!
        assertEquals(db.getWaypoints().size, o.getWaypointOverlay()!!.getWaypointCount())
        // A waypoint stored after opening also reaches the overlay's count, so the overlay follows
        // later writes.
        db.storeWaypoint(ExportJob("Lake", 60.2, -100.2, 0L))
        assertEquals(db.getWaypoints().size, o.getWaypointOverlay()!!.getWaypointCount())
        assertEquals(listOf(12), o.getVisibleGridOverlays())
        // the centre overlay's label on the map
        o.getOverlay(103)
        val texts = ArrayList<String>()
        // This Canvas subclass records every drawText call, so the label is found without reading
        // pixels.
        act.mapView.draw(object : Canvas(Bitmap.createBitmap(act.mapView.width, act.mapView.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(t: String, x: Float, y: Float, p: android.graphics.Paint) { texts += t }
        })
        // The centre from 60000000, -100000000 is labelled with five decimals.
        assertTrue("60.00000, -100.00000" in texts)
    }

    @Test
    fun theStartActionRecordsTheMenuStopKeepsTheRecordingAndTheGoProLinkOpensTheStorePage() {
        // Binding goes to this real binder, so the test reads the same state the activity changes.
        val binder = Robolectric.buildService(TrackingService::class.java).create().get().onBind(Intent()) as TrackingService.TrackingBinder
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TrackingService::class.java), binder)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java).also { shadowOf(it).setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
        val tracks = TrackDatabase.getInstance(app)
        // Gives the latitudes of all segments outside the live track in _id order, so a kept
        // recording shows up as an appended sequence.
        fun stored() = tracks.querySegments("track_id<>?", arrayOf("${AppSettings.LIVE_TRACK_ID}"), "_id").map { it.latitude }
        val before = stored()
        val act = Robolectric.buildActivity(CanadaFMMapsActivity::class.java, Intent()
            .putExtra("as_action", IntentActions.START_TRACKING).putExtra("dl_go_pro", "gopro")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(384, binder.state)
        assertTrue(act.getOverlayManager()!!.isOverlayActive(5)) // the live track, from the service's state
        assertEquals(GoProActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)

        feed(lm, 45.1, 45.2, 45.3)
        // Item 160906 from the activity's own menu clears every bit of 386 in the state, and the
        // three fixes are appended as a kept track.
        act.onOptionsItemSelected(MenuBuilder(act).also { act.onCreateOptionsMenu(it) }.findItem(160906))
        assertEquals(0, binder.state and 386)
        assertEquals(before + listOf(45.1, 45.2, 45.3), stored())
        // A new recording puts its fix in the live track only, so the kept list does not change.
        binder.startRecording()
        feed(lm, 46.0)
        assertEquals(before + listOf(45.1, 45.2, 45.3), stored())
        // continue, on a paused recording, resumes it
        binder.pauseRecording()
        // With the recording paused, item 160912 brings the masked state back to 384.
        act.onOptionsItemSelected(RoboMenuItem(160912))
        assertEquals(384, binder.state and 386)
    }

    @Test
    fun aPurchaseClosesThePanelKeepsTheRouteOnTheMapAndThanks() {
        // Clears the private licensed flag, so the activity starts unlicensed, before billing
        // first starts with no purchase saved.
        ActivityHelper.javaClass.getDeclaredField("licensed").apply { isAccessible = true }.setBoolean(ActivityHelper, false)
        ProBilling.start(app)
        val act = Robolectric.buildActivity(CanadaFMMapsActivity::class.java).setup().get()
        act.showLayerToggle()
        shadowOf(Looper.getMainLooper()).idle()
        val route = act.getOverlayManager()!!.getOverlay(10)
        // a saved purchase makes the app pro; the feature module tells of the new flags
        LocalStorage.getInstance(app).saveOwnedSkus(app, listOf("DRQcGCoNXww="))
        // Starting billing again reads the purchase just saved.
        ProBilling.start(app)
        act.settings.onProgress(0, 256)
        // Two seconds of idle let queued and delayed main-thread work run before the panel, route
        // and toast are checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertNull(act.navigationDrawerFragment)
        assertTrue(route in act.mapView.getMapOverlays())
        assertNotNull(ShadowToast.getLatestToast())
        assertEquals(app.getString(R.string.gl_thx_for_buying_v), ShadowToast.getTextOfLatestToast())
        // Clears the saved purchase again so it does not carry into other tests.
        LocalStorage.getInstance(app).saveOwnedSkus(app, emptyList())
    }

    @Test
    fun theOverlayListShowsTheOverlaysWithCheckMarksAndATapTogglesOne() {
        WaypointDatabase.getInstance(app).storeWaypoint(ExportJob("Camp", 45.4, -75.7, 0L))
        // The row text carries the waypoint count as queried here.
        val wp = "Waypoints (${WaypointDatabase.getInstance(app).getWaypoints().size})"
        val act = Robolectric.buildActivity(CanadaFMMapsActivity::class.java).setup().get()
        val waypoints = act.getOverlayManager()!!.getOverlay(2)!!
        // The grid overlay is fetched too, and it becomes the first row.
        act.getOverlayManager()!!.getOverlay(12)
        val tab = MapOverlaysListTabFragment()
        // commitNow attaches the tab at once, so its view and list exist on the next line.
        act.supportFragmentManager.beginTransaction().add(ViewIds.layerToggleContainer, tab).commitNow()
        val list = tab.requireView().findViewById<ListView>(android.R.id.list)
        // Idles so the list redraws, then reads each row's text and check mark. Child index equals
        // adapter position because every row is laid out.
        fun rows(): List<Pair<String, Boolean>> {
            shadowOf(Looper.getMainLooper()).idle()
            return (0 until list.childCount).map { (list.getChildAt(it) as CheckedTextView).run { "$text" to isChecked } }
        }
        assertEquals(listOf("Grid" to true, wp to true), rows())
        // Finds the row by identity with the overlay object rather than by text.
        val pos = (0 until list.adapter.count).first { list.adapter.getItem(it) === waypoints }
        // A tap clears the check mark and hides the overlay, and a second tap restores both.
        list.performItemClick(list.getChildAt(pos), pos, 0)
        assertEquals(listOf("Grid" to true, wp to false), rows())
        assertFalse(waypoints.isVisible())
        list.performItemClick(list.getChildAt(pos), pos, 0)
        assertEquals(listOf("Grid" to true, wp to true), rows())

        // after a refresh for a new overlay, a tap toggles that one
        val tracks = act.getOverlayManager()!!.getOverlay(3)!!
        // refreshList picks up the track overlay fetched after the tab was built, so there are
        // three rows.
        tab.refreshList()
        assertEquals(3, rows().size)
        val trackPos = (0 until list.adapter.count).first { list.adapter.getItem(it) === tracks }
        list.performItemClick(list.getChildAt(trackPos), trackPos, 0)
        assertFalse(tracks.isVisible())
        // Tracks are hidden and waypoints untouched, so positions match the refreshed rows.
        assertTrue(waypoints.isVisible())
    }

    @Test
    fun theTrackingMenuStartsRecordingAndTheInfoDialogKeepsTheTrackAndClearsTheLiveOne() {
        val binder = Robolectric.buildService(TrackingService::class.java).create().get().onBind(Intent()) as TrackingService.TrackingBinder
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TrackingService::class.java), binder)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        // Removes any leftover live track first, so the five fixes below are its only points.
        val tracks = TrackDatabase.getInstance(app).apply { deleteTrack(AppSettings.LIVE_TRACK_ID) }
        val kept = tracks.querySegments(null, null, null).size
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val act = Robolectric.buildActivity(CanadaFMMapsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        fun menu() = MenuBuilder(act).also { act.onCreateOptionsMenu(it) }
        // the item that starts recording is the checked go-to item: shown while a go-to target is set
        assertNull(menu().findItem(160910))
        act.onOptionsItemSelected(menu().findItem(160914))
        shadowOf(Looper.getMainLooper()).idle()
        val link = act.supportFragmentManager.fragments.filterIsInstance<ChooseLinkOrder>().single().dialog as AlertDialog
        // The dialog's only EditText takes a geo URI whose query holds the coordinates.
        link.window!!.decorView.touchables.filterIsInstance<EditText>().single().setText("geo:0,0?q=45.4236,-75.7009(Parliament)")
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The target parsed from the query reaches the service binder.
        assertEquals(listOf(45.4236, -75.7009), binder.getGotoLocation()!!.run { listOf(latitude, longitude) })
        act.onOptionsItemSelected(menu().findItem(160910))
        // After 160910 the state is 512 | 384 = 896.
        assertEquals(512 or 384, binder.state)
        feed(lm, 45.01, 45.02, 45.03, 45.04, 45.05)
        // Five fixes make five points on the live track's first line.
        assertEquals(5, tracks.getTrack(AppSettings.LIVE_TRACK_ID)!!.getLines()[0].getPath().size)

        act.showTrackingInfoDialog()
        shadowOf(Looper.getMainLooper()).idle()
        val dlg = act.supportFragmentManager.fragments.filterIsInstance<MsgDialogFragment>().single()
        (dlg.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The toast comes some time after the click, so the loop idles and sleeps in 10 ms steps,
        // about two seconds at most.
        for (i in 0..200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getLatestToast() != null) break else Thread.sleep(10)
        }
        assertEquals(app.getString(R.string.action_done), ShadowToast.getTextOfLatestToast())
        // The live track is gone after the confirm, while the total segment count has risen by
        // five.
        assertNull(tracks.getTrack(AppSettings.LIVE_TRACK_ID))
        // the recording is kept as a track of its own
        assertEquals(kept + 5, tracks.querySegments(null, null, null).size)
    }
}
