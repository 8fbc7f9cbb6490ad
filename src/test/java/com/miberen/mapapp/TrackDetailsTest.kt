/*
 * Robolectric tests of the track details screen, the statistics dialog, the item edit forms and
 * the map's info panels. Tracks are first stored in the track database, and the screen is opened
 * with the id as the trackId extra. The main looper is then idled, often for two seconds of clock
 * time, so that delayed UI work such as the segment hint runs. After that, the view tree's texts
 * are collected and checked.
 */
package com.miberen.mapapp

import android.content.Intent
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.views.MapViewModel
import app.views.TrackInfoFragment
import app.views.WaypointInfoFragment
import androidx.viewpager.widget.ViewPager
import app.forms.ItemFormBinding
import app.forms.RouteFormBindingImpl
import data.AppSettings
import db.TrackDatabase
import geo.GeoPoint
import model.FormViewModel
import model.LineItem
import model.PointItem
import model.Track
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.TimeFormatter
import java.time.Duration

/**
 * The track details pages, hint and delete, the track statistics and the item edit forms.
 */
@RunWith(RobolectricTestRunner::class)
class TrackDetailsTest {

    private val ctx = RuntimeEnvironment.getApplication()

    /** A stored track with one segment of two points 0.01° of latitude apart per start latitude. */
    private fun storeTrack(time: Long, vararg lats: Double): Long = TrackDatabase.getInstance(ctx).storeTrack(
        Track(name = "Rideau", time = time).apply {
            // Each start latitude becomes its own line, so the number of latitudes sets the number
            // of segments.
            lats.forEach { getLines().add(LineItem(null, listOf(GeoPoint(it, -75.0), GeoPoint(it + 0.01, -75.0)))) }
        })

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Collects TextView texts depth-first in child order, which the info panel checks rely on.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.text?.toString())

    private fun open(trackId: Long) = Robolectric.buildActivity(TrackDetailsFragmentActivity::class.java,
        Intent(ctx, TrackDetailsFragmentActivity::class.java).putExtra("trackId", trackId)).setup().get()

    /**
     * The hint counts as shown when its string appears in any TextView of the window.
     */
    private fun hintShown(a: TrackDetailsFragmentActivity) = a.getString(R.string.segments_hint) in texts(a.window.decorView)

    @Test
    fun trackOfThreeSegmentsShowsFourPagesTheHintOnceAndIsDeleted() {
        val id = storeTrack(1000L, 45.0, 45.1, 45.2)
        val first = open(id)
        val pager = first.findViewById<ViewPager>(R.id.pager)
        // One page more than segments: three segments give four pages.
        assertEquals(4, pager.adapter!!.count)
        pager.currentItem = 2
        // Item 2 shows the second segment, so the extra page is at 0.
        assertEquals("2 of 3", first.findViewById<TextView>(R.id.segment_header).text.toString())
        // Two seconds of clock time let the delayed hint appear.
        idle(2000)
        assertTrue(hintShown(first))

        // Within the hour a new screen shows no hint, unless the menu asks for it.
        val second = open(id)
        idle(2000)
        assertFalse(hintShown(second))
        shadowOf(second).clickMenuItem(1234)
        idle(2000)
        assertTrue(hintShown(second))

        first.findViewById<View>(R.id.segment_delete).performClick()
        // Polls up to 500 rounds, idling the looper and sleeping 10 ms, until the delete has
        // finished the activity.
        for (i in 0 until 500) {
            idle()
            if (first.isFinishing) break
            Thread.sleep(10)
        }
        assertTrue(first.isFinishing)
        assertNull(AppSettings.get(ctx).findTrack(id))
        // The delete flags the track list as changed.
        assertTrue(TrackList.isChanged)
    }

    @Test
    fun trackOfOneSegmentHasOnePageAndNoHint() {
        val a = open(storeTrack(1000L, 45.0))
        assertEquals(1, a.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        idle(2000)
        assertFalse(hintShown(a))
    }

    @Test
    fun statsOfTwoTracksShowTheCountFirstAndLastTimeAndSummedDistance() {
        // Stored with the later time first, so start and end show the earliest and latest times,
        // not storage order.
        val ids = longArrayOf(storeTrack(5000L, 45.0), storeTrack(2000L, 46.0))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = TrackStatsDialogFragment().apply { arguments = bundleOf("trackIds" to ids) }
        dialog.showNow(host.supportFragmentManager, null)
        fun text(id: Int) = dialog.requireView().findViewById<TextView>(id).text.toString()
        assertEquals("2", text(ViewIds.tv_track_count))
        assertEquals(TimeFormatter.format(2000L), text(ViewIds.tv_start_time))
        assertEquals(TimeFormatter.format(5000L), text(ViewIds.tv_end_time))
        // Each track is one 0.01° step of latitude, about 1.11 km, so the sum is 2.22 km.
        assertEquals("2.22 km", text(ViewIds.tv_total_distance))
    }

    @Test
    fun itemFormShowsTheModelsTitleAndWritesAnEditBack() {
        // Inflating the form needs the app theme.
        val inflater = LayoutInflater.from(ContextThemeWrapper(ctx, R.style.AppTheme))
        // Both binding classes are put through the same checks.
        val forms = listOf(ItemFormBinding.inflate(inflater, null, false),
            RouteFormBindingImpl(null, inflater.inflate(ResourceIdsPrimary.ITEM_FORM, null)))
        for (form in forms) {
            val vm = FormViewModel().apply { title = "Old mill"; note = "Bridge" }
            form.setViewModel(vm)
            // Data binding applies pending bindings on a later frame, so the looper runs before
            // the views are read.
            idle()
            assertEquals("Old mill", form.titleInput.text.toString())
            assertEquals("Bridge", form.noteInput.text.toString())
            // Text typed into the field is written to the model at once, without idling.
            form.titleInput.setText("New mill")
            assertEquals("New mill", vm.title)
            vm.title = "Mill"
            idle()
            assertEquals("Mill", form.titleInput.text.toString())
        }
    }

    @Test
    fun infoPanelsShowTheSelectedTrackAndWaypoint() {
        MapApp.getLayerProvider(ctx).getDataSource(ctx) // the coordinate projector that the app's startup creates
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val track = Track(name = "Rideau").apply {
            getPoints().add(PointItem("Locks", GeoPoint(45.42, -75.70)))
            getLines().add(LineItem(null, listOf(GeoPoint(45.40, -75.72), GeoPoint(45.44, -75.68))))
        }
        val vm = ViewModelProvider(act)[MapViewModel::class.java]
        vm.setSelectedItem(track)
        vm.trackData.value = track
        // A blank name makes the panel show the point kind's label instead, as the first expected
        // text shows.
        vm.waypointData.value = PointItem(" ", GeoPoint(45.4215, -75.6972))
        val panels = listOf(TrackInfoFragment(), WaypointInfoFragment())
        panels.forEach { act.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        // Empty TextViews are dropped, so only filled ones are compared.
        fun shown(f: Fragment) = texts(f.requireView()).filter { it.isNotEmpty() }
        // The track's data source box is its line's bounds, 45.40-45.44 N and 75.72-75.68 W.
        assertEquals(listOf("Rideau", "Coordinates", "45.4200° N 75.7000° W", "Points", "1", "Lines", "1", "Polygons", "0",
            "Routes", "0", "Tracks", "0", "Data source", "45.4000° N - 45.4400° N 75.7200° W - 75.6800° W"), shown(panels[0]))
        // A single waypoint gives a data source box of zero size.
        assertEquals(listOf(ctx.getString(R.string.kind_point), "Coordinates", "45.4215° N 75.6972° W",
            "Data source", "45.4215° N - 45.4215° N 75.6972° W - 75.6972° W"), shown(panels[1]))
        // The track has no description, so its field is hidden.
        assertEquals(View.GONE, panels[0].requireView().findViewById<View>(R.id.tvDescription).visibility)
    }
}
