/*
 * Checks, under Robolectric, how FileShareHelper names export files and builds share and open
 * intents, how RouteTracker moves its target along a route as location fixes arrive, and how
 * WaypointStore moves a waypoint between its pinned and unpinned collections. Started intents are
 * read back from the shadows of the activity or the application.
 */
package app.views

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.core.content.FileProvider
import com.miberen.mapapp.FileShareHelper
import com.miberen.mapapp.FileShareHelper.ExportFormat
import com.miberen.mapapp.RouteTracker
import com.miberen.mapapp.WaypointStore
import geo.GeoPoint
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
import java.io.File

/**
 * FileShareHelper's names and intents, RouteTracker following a route, WaypointStore's pinned items.
 */
@RunWith(RobolectricTestRunner::class)
class ShareAndRouteTest {

    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun fileNamesGetTheFormatsExtension() {
        // A single track gives its own name plus the format's extension.
        assertEquals("Rideau Trail.gpx", FileShareHelper.buildFileName(ExportFormat.GPX, "track", "tracks", listOf(Track(name = "Rideau Trail"))))
        // Several items give their count, the plural word and a lowercase alphanumeric suffix.
        assertTrue(FileShareHelper.buildFileName(ExportFormat.PDF, "track", "tracks", listOf(Track(name = "a"), Track(name = "b")))
            .matches(Regex("2_tracks_[0-9a-z]+\\.pdf")))
        // A blank name falls back to the singular word with a suffix.
        assertTrue(FileShareHelper.buildFileName(ExportFormat.KML, "waypoint", "waypoints", listOf(ExportJob(" ", 1.0, 2.0, 0)))
            .matches(Regex("waypoint_[0-9a-z]+\\.kml")))
        assertEquals("Empty.csv", FileShareHelper.buildFileName(ExportFormat.CSV, "track", "tracks", emptyList()))
        // The existing extension is replaced, not appended to.
        assertEquals("track.gpx", FileShareHelper.withFormatExtension("track.txt", ExportFormat.GPX))
        // The extension is read from the URI's file name regardless of case.
        assertEquals(ExportFormat.KMZ, FileShareHelper.getFormatFromUri(ctx, Uri.fromFile(File("/x/Trip.KMZ"))))
    }

    @Test
    fun sharedAndOpenedFilesCarryTheirMimeTypes() {
        val gpx = File(ctx.filesDir, "trip.gpx").apply { writeText("<gpx/>") }
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
        // authority covers the file.
        val uri = FileProvider.getUriForFile(ctx, "com.miberen.mapapp.fileprovider", gpx)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FileShareHelper.shareFile(activity, uri, "Share")
        // shareFile wraps the send intent in a chooser, so the send intent is read from the
        // chooser's extra.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/gpx+xml", send.type)
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // The read grant lets the receiving app open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        FileShareHelper.openFile(ctx, Uri.fromFile(File(ctx.filesDir, "trip.kml")))
        assertEquals("application/vnd.google-earth.kml+xml", shadowOf(ctx).nextStartedActivity.type)
        // A file with no extension opens with the wildcard type.
        FileShareHelper.openFile(ctx, Uri.fromFile(File(ctx.filesDir, "trip")))
        assertEquals("*/*", shadowOf(ctx).nextStartedActivity.type)
    }

    /**
     * The fix's accuracy stays 0 unless set, which passes the tracker's accuracy check.
     */
    private fun fix(lat: Double, lon: Double) = Location("gps").apply { latitude = lat; longitude = lon }

    @Test
    fun routeTrackerAdvancesOnReachingTargetsAndJumpsWhenMovingAway() {
        // Four points 0.01 degrees (about 1.1 km) apart northwards; the third has a label.
        val route = arrayListOf(GeoPoint(45.0, -75.0), GeoPoint(45.01, -75.0), GeoPoint(45.02, -75.0), GeoPoint(45.03, -75.0))
        route[2].setProperty("label", "C")
        val t = RouteTracker(route)
        assertTrue(t.update(fix(45.0, -75.0))) // the first fix only seeds
        assertTrue(t.update(fix(45.0001, -75.0))) // within 25 m of point 0
        // A point with no label property is labelled by its 1-based position.
        assertEquals(route[1], t.target)
        assertEquals("2", t.label)
        assertFalse(t.update(fix(45.0001, -75.0).apply { accuracy = 200f })) // too inaccurate
        assertTrue(t.update(fix(45.01, -75.0)))
        assertEquals("C", t.label)
        // The three segments are equally long, so from route[2] one of three remains; the check
        // allows 1 m.
        assertEquals(t.totalDistance / 3, t.remainingDistance, 1.0) // from the target on
        // At point 2 the advance stops short of the last point.
        assertFalse(t.update(fix(45.02, -75.0)))
        assertEquals(route[2], t.target)
        // Moving on past it, away from the target, jumps to the nearest point ahead.
        assertFalse(t.update(fix(45.0205, -75.0)))
        // Each fix is about 55 m further north; the first three moving away return false and the
        // fourth jumps to route[3].
        assertFalse(t.update(fix(45.021, -75.0)))
        assertFalse(t.update(fix(45.0215, -75.0)))
        assertTrue(t.update(fix(45.022, -75.0)))
        assertEquals(route[3], t.target)
        // Not finished while the last point is still the target.
        assertFalse(t.isFinished())
        assertTrue(t.update(fix(45.03, -75.0)))
        assertTrue(t.isFinished())
        // Once finished, a further fix returns false even at the end point.
        assertFalse(t.update(fix(45.03, -75.0)))
    }

    @Test
    fun aWaypointIsInOnePinSetAndMovesWhenItsPinChanges() {
        val wp = ExportJob("Camp", 45.4, -75.7, 0L).apply { isPinned = true }
        WaypointStore.updatePinnedWaypoint(wp)
        wp.description = "by the lake" // its place in the set stays
        wp.isPinned = false
        WaypointStore.updatePinnedWaypoint(wp)
        // The second call, with isPinned false, moves the same object from the pinned to the
        // unpinned collection.
        assertFalse(wp in WaypointStore.pinnedWaypoints)
        assertTrue(wp in WaypointStore.unpinnedWaypoints)
    }
}
