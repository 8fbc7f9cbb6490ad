/*
 * Tests the tracking service through the binder that onBind returns, with a callback registered
 * before each test. Fixes are pushed with the shadow location manager and delivered by idling the
 * main looper. The callback's recorded fixes and state flags, and the live track stored in the
 * track database, then show what the service kept. The share and save tests also follow the ids
 * that the database listeners report, the newest last.
 */
package com.miberen.mapapp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import data.AppSettings
import db.TrackDatabase
import db.WaypointDatabase
import geo.GeoPoint
import geo.LocationFix
import dialogs.CheckableMsgDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tracking.TrackState

/**
 * The tracking service, bound as the map activity binds it, records the fixes that the location
 * manager gives, reports its state to the callback, shares tracks and stores waypoints.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Flags of each state the callback reports, in order.
     */
    private val states = ArrayList<Int>()
    private val recorded = ArrayList<Location>()
    private lateinit var binder: TrackingService.TrackingBinder

    /**
     * Only recorded fixes and state changes are kept; the other callbacks do nothing.
     */
    private val callback = object : TrackingServiceCallback.Stub() {
        override fun onLocationUpdate(l: Location?, trackStart: LocationFix?, hasMinDist: Boolean) {}
        override fun onLocationRecorded(l: Location?, trackStart: LocationFix?) { recorded.add(l!!) }
        override fun onLocationFix(l: Location?) {}
        override fun onTrackEvent(gp: GeoPoint?) {}
        override fun onTrackStateChanged(newState: TrackState?) { states.add(newState!!.flags) }
        override fun onProgress(percent: Int, eta: Int) {}
        override fun onTimeUpdate(curTime: Long) {}
    }

    @Before
    fun bind() {
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Permission and an enabled GPS provider are both set so that recording gets fixes.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The binder is taken straight from onBind, with no ServiceConnection.
        binder = Robolectric.buildService(TrackingService::class.java).create().bind().get()
            .onBind(Intent(ctx, TrackingService::class.java)) as TrackingService.TrackingBinder
        binder.registerCallback(callback)
    }

    private fun feed(vararg lats: Double) {
        for (lat in lats) {
            // Each fix carries the current time and a fixed longitude of -75.7.
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = -75.7; time = System.currentTimeMillis()
            })
        }
        // Idling the main looper delivers the simulated fixes to their listeners.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each line of the live track becomes the list of its latitudes.
     */
    private fun liveSegments() = TrackDatabase.getInstance(ctx).getTrack(AppSettings.LIVE_TRACK_ID)!!.getLines()
        .map { line -> line.getPath().map { it.latitude } }

    @Test
    fun recordingStoresEachFixAndPauseAndStopChangeTheState() {
        feed(45.0) // not recorded: nothing asked for locations yet
        binder.startRecording()
        feed(45.1, 45.2, 45.3, 45.4, 45.5)
        // All five fixes land in one segment.
        assertEquals(listOf(listOf(45.1, 45.2, 45.3, 45.4, 45.5)), liveSegments())
        assertEquals(5, recorded.size)

        binder.pauseRecording()
        feed(46.0) // not recorded while paused
        assertTrue(TrackDatabase.getInstance(ctx).getTrack(AppSettings.LIVE_TRACK_ID)!!.isPaused())
        binder.startRecording()
        feed(47.0)
        binder.stopRecording()
        feed(48.0)
        // Initial state, started, paused, resumed, stopped.
        assertEquals(listOf(0, 384, 2, 384, 0), states)
        // Resuming starts a new segment, so 47.0 is in a second line, and the fix after stop is
        // not kept.
        assertEquals(listOf(listOf(45.1, 45.2, 45.3, 45.4, 45.5), listOf(47.0)), liveSegments())
        // Where it paused and where it stopped.
        assertEquals(listOf(45.5, 47.0), binder.stopLocations().map { it.latitude })
    }

    @Test
    fun sharesTheTrackAsGpxAndStoresAWaypointAtTheLastFix() {
        val changed = ArrayList<Long>()
        // Collects the ids of changed tracks and waypoints, the newest last.
        val listener = object : ItemDbListener {
            override fun onItemsChanged(itemType: ItemActions.ItemType, ids: LongArray) { changed.addAll(ids.toList()) }
            override fun onItemsDeleted(itemType: ItemActions.ItemType, ids: LongArray) {}
        }
        TrackDatabase.getInstance(ctx).addListener(listener)
        WaypointDatabase.getInstance(ctx).addListener(listener)
        binder.startRecording()
        feed(45.1, 45.2, 45.3)

        // The helper asks for the permission first when it is missing; the result shares it later.
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // With the permission denied, shareTrack requests it and keeps the track id for later.
        shadowOf(ctx).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TrackingActivityHelper.shareTrack(act, binder)
        assertEquals(21, shadowOf(act).lastRequestedPermission.requestCode)
        assertEquals(AppSettings.LIVE_TRACK_ID, TrackingActivityHelper.getPendingTrackId())
        shadowOf(ctx).clearNextStartedActivities() // the permission request
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TrackingActivityHelper.shareTrack(act, binder)
        val chooser = shadowOf(ctx).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/gpx+xml", send.type)
        // The GPX is read back through the content resolver from the stream URI in the send
        // intent.
        val gpx = ctx.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!
            .bufferedReader().readText()
        // One trkpt per recorded fix: 45.1, 45.2 and 45.3 at -75.7.
        assertEquals(3, Regex("<trkpt lat=\"45\\.[123]\" lon=\"-75\\.7\"").findAll(gpx).count())

        binder.storeWayPointForCurrentPos("Camp", "hiking", "by the lake", -1)
        // The newest changed id is the new waypoint, placed at the last fix, 45.3.
        val wp = WaypointDatabase.getInstance(ctx).getWaypoint(changed.last())!!
        assertEquals(listOf("Camp", 45.3, -75.7, "hiking", "by the lake"), listOf(wp.name, wp.latitude, wp.longitude, wp.activity, wp.description))

        // Saving keeps one copy of the recording, updated in place.
        binder.prepareSave()
        // The first save reports the id of the saved copy.
        val saved = changed.last()
        feed(45.4)
        binder.prepareSave()
        // A second save after one more fix reports the same id, and that copy now holds four
        // points.
        assertEquals(saved, changed.last())
        assertEquals(4, TrackDatabase.getInstance(ctx).getTrack(saved)!!.getLines()[0].getPath().size)
        assertNotNull(TrackDatabase.getInstance(ctx).getTrack(AppSettings.LIVE_TRACK_ID))
        // getInstance hands out shared databases, so the listener is removed at the end.
        TrackDatabase.getInstance(ctx).removeListener(listener)
        WaypointDatabase.getInstance(ctx).removeListener(listener)
    }

    @Test
    fun theNavWarningStaysAwayOnceItsBoxWasCheckedOnOk() {
        val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // With nothing stored yet, the warning is to be shown.
        assertTrue(CheckableMsgDialogFragment.shouldShow(act, "nav_warn_show"))
        // Opens the dialog with its box already checked, tied to the nav_warn_show key.
        val dlg = CheckableMsgDialogFragment().apply {
            arguments = Bundle().apply { putBoolean("res.cb.state", true); putString("pref_key", "nav_warn_show") }
        }
        dlg.show(act.supportFragmentManager, "dialog")
        // Idling shows the dialog; clicking OK with the box checked then stores that the warning
        // is not shown again.
        shadowOf(Looper.getMainLooper()).idle()
        (dlg.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(CheckableMsgDialogFragment.shouldShow(act, "nav_warn_show"))
    }
}
