/*
 * Exercises TrackDatabase, WaypointDatabase and RouteRepository, together with the reading side of
 * AppSettings and ListStore, against Robolectric's application. Each test checks that what is
 * stored comes back equal, and that listeners added with addListener hear of changes and deletions
 * in order. Recorder turns each notice into a string of item type and ids, so a whole sequence is
 * compared in one assertEquals. The recorder is removed at the end, after which stores go unheard.
 * path builds GeoPoints from alternating latitudes and longitudes.
 */
package data

import com.miberen.mapapp.ItemDbListener
import com.miberen.mapapp.ItemActions.ItemType
import db.TrackDatabase
import db.WaypointDatabase
import geo.GeoPoint
import model.ExportJob
import model.LineItem
import model.RouteInfo
import model.Track
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Tracks, waypoints and routes are stored, read back, listed and deleted, and the databases'
 * listeners hear of each change.
 */
@RunWith(RobolectricTestRunner::class)
class StorageTest {

    private val ctx = RuntimeEnvironment.getApplication()

    /** Records what the databases report. */
    private class Recorder : ItemDbListener {
        // One string per callback, in the order the databases call them.
        val events = ArrayList<String>()
        override fun onItemsChanged(itemType: ItemType, ids: LongArray) { events.add("changed $itemType ${ids.toList()}") }
        override fun onItemsDeleted(itemType: ItemType, ids: LongArray) { events.add("deleted $itemType ${ids.toList()}") }
    }

    /**
     * Pairs values in order: path(45.0, -75.0, 45.001, -75.0) gives two points. An odd count
     * leaves a final chunk of one value, and it[1] then throws.
     */
    private fun path(vararg latLon: Double) = latLon.toList().chunked(2).map { GeoPoint(it[0], it[1]) }

    @Test
    fun trackOfTwoSegmentsIsStoredReadListedAndDeleted() {
        val db = TrackDatabase.getInstance(ctx)
        val settings = AppSettings.get(ctx)
        val rec = Recorder()
        db.addListener(rec)
        val seg1 = path(45.0, -75.0, 45.001, -75.0, 45.002, -75.0)
        val seg2 = path(45.01, -75.01, 45.011, -75.01)
        val track = Track(name = "Rideau", time = 1000L).apply {
            getLines().add(LineItem(null, seg1))
            getLines().add(LineItem(null, seg2))
        }
        // storeTrack returns the new row id, which is used for every lookup below.
        val id = db.storeTrack(track)

        val back = settings.findTrack(id)!!
        assertEquals("Rideau", back.name)
        assertEquals(1000L, back.time)
        // Segments come back in stored order, each as its own line with its own points.
        assertEquals(listOf(seg1, seg2), back.getLines().map { it.getPath() })
        assertEquals(2, settings.getTrackInfo(id)!!.getSegmentCount())
        // An id with no row is left out of the result rather than returned as null.
        assertEquals(listOf(id), settings.loadTracks(listOf(id, id + 1000)).map { it.id })
        // loadSegments flattens all lines of the track into one list, seg1's points first.
        assertEquals(seg1 + seg2, settings.loadSegments(id))
        // seg1 has two steps of 0.001° of latitude and seg2 has one, each about 111.2 m, so 3 ×
        // 111.2 ≈ 333.6 m. The roughly 1.2 km jump between the segments is not counted.
        assertEquals(333.6, back.distance(), 1.0)

        db.deleteTrack(id)
        assertNull(settings.findTrack(id))
        // Storing announces a change and deleting announces a deletion, each carrying just the one
        // id.
        assertEquals(listOf("changed TRACK [$id]", "deleted TRACK [$id]"), rec.events)
        db.removeListener(rec)
        // After removeListener, a new store adds no event, so the count stays at 2.
        db.storeTrack(Track(name = "unheard"))
        assertEquals(2, rec.events.size)
    }

    @Test
    fun liveTrackIsReadAsTheCurrentTrackAndItsNewPointsAfterTheLastSegmentId() {
        val settings = AppSettings.get(ctx)
        // Positional arguments give the id, name, time and paused state, so the row is the live
        // track.
        val live = Track(AppSettings.LIVE_TRACK_ID, "live", 5L, paused = true).apply {
            getLines().add(LineItem(null, path(46.0, -71.0, 46.1, -71.1, 46.2, -71.2)))
        }
        TrackDatabase.getInstance(ctx).storeTrack(live)

        assertTrue(settings.getCurrentTrack()!!.isPaused())
        // The highest row id among the live track's segment rows.
        val lastId = settings.getMaxSegmentId(AppSettings.LIVE_TRACK_ID)
        // LiveTrackOverlay's own query: the points stored after the row before the last one.
        val newer = settings.queryTrackSegments("track_id=? AND _id>?", arrayOf("64558", (lastId - 1).toString()), null)
        // Only the row with id lastId satisfies _id > lastId - 1, so a single point, the third,
        // comes back.
        assertEquals(path(46.2, -71.2), newer)

        // Once the live track is removed there is no current track, and the maximum segment id
        // reads 0.
        settings.removeEntry(AppSettings.LIVE_TRACK_ID)
        assertNull(settings.getCurrentTrack())
        assertEquals(0L, settings.getMaxSegmentId(AppSettings.LIVE_TRACK_ID))
    }

    @Test
    fun waypointsAreStoredListedAndDeleted() {
        val db = WaypointDatabase.getInstance(ctx)
        val rec = Recorder()
        db.addListener(rec)
        // Three waypoints that differ in every field, so any mix-up between rows shows up in the
        // equality checks.
        val wps = (1..3).map { i ->
            ExportJob("wp$i", 45.0 + i, -75.0 - i, 100L * i, i).apply {
                activity = "hike"
                description = "d$i"
            }
        }
        val ids = wps.map { db.storeWaypoint(it) }.toLongArray()

        // Results follow the order of the ids requested, not the order in which they were stored.
        val listed = ListStore.getInstance(ctx).getWaypoints(longArrayOf(ids[2], ids[0], ids[1]))
        assertEquals(listOf(wps[2], wps[0], wps[1]), listed)
        assertEquals(listOf("hike", "hike", "hike"), listed.map { it.getActivity() })
        assertEquals(listOf("d3", "d1", "d2"), listed.map { it.getDesc() })

        // Deleting two waypoints in one call gives a single deleted event that lists both ids.
        db.deleteWaypoints(longArrayOf(ids[0], ids[1]))
        assertNull(db.getWaypoint(ids[0]))
        // Asking for all three ids returns only the one still stored.
        assertEquals(listOf(wps[2]), ListStore.getInstance(ctx).getWaypoints(ids))
        // One changed event per store, in store order, then the single deleted event.
        assertEquals(ids.map { "changed WAYPOINT [$it]" } + "deleted WAYPOINT [${ids[0]}, ${ids[1]}]", rec.events)
        db.removeListener(rec)
    }

    @Test
    fun routeIsStoredFoundWithItsLabelsAndDeleted() {
        val repo = RouteRepository.get(ctx)
        val points = ArrayList(path(45.0, -75.0, 45.5, -75.5, 46.0, -76.0))
        // Only the middle point gets the label, so the readback must keep each property on its own
        // point.
        points[1].setProperty("label", "B")
        // Info with id -1 describes a route not yet stored; storeRoute returns the id it was
        // given.
        val id = repo.storeRoute(RouteInfo(RouteInfo.Info(-1, "To Ottawa"), points))

        val back = repo.findRoute(id)!!
        assertEquals("To Ottawa", back.name)
        // The route read back carries its new id in its info.
        assertEquals(id, back.info.getId())
        assertEquals(points, back.points)
        // Points stored without the property read back null for it.
        assertEquals(listOf(null, "B", null), back.points.map { it.getAttribute("label") })

        repo.deleteRoute(id)
        assertNull(repo.findRoute(id))
    }
}
