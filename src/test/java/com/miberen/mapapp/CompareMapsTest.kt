/*
 * Opens CompareMapsActivity on a stored base layer and position, with tiles from a local server
 * for two hosts. The test first waits for base tiles and a fully covered frame. It then opens the
 * compare page of the drawer, checks which layers each page offers, and taps one to show it as the
 * overlay. Frames are compared on a 100-point grid to check that the overlay shows and that the
 * opacity slider changes the picture. Finally, recreation must keep both layers, the zoom and the
 * centre. A user-defined layer in another projection is inserted per test and removed in stop.
 */
package com.miberen.mapapp

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Gravity
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.miberen.mapapp.view.WideSeekbar
import layers.LayerKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import tileserver.TileServer

/**
 * CompareMapsActivity with the base layer and the compare layer of the layers database, their tiles
 * from the tile-server stand-in: the overlay at the slider's opacity, the drawer's layer lists, a
 * tap that changes the compare layer, recreation.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
class CompareMapsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val keys = LayerKeys.getInstance(app)
    /**
     * Every test instance gets its own server, and stop closes it.
     */
    private val server = TileServer(setOf("atloweb.example", "maps.geogratis.gc.ca")).apply { install() }

    // a user's layer in another projection (EPSG:3979)
    private val lambert = keys.writableDatabase.insert("layers", null, ContentValues().apply {
        // Inserted when the test instance is created and deleted again by its id in stop, so each
        // test sees exactly one such row.
        put("label", "Lambert map"); put("class", LocalPathTileLayer::class.java.name); put("crs", 3979); put("user_defined", 1)
    })

    @After
    fun stop() {
        keys.writableDatabase.delete("layers", "_id=?", arrayOf("$lambert"))
        server.close()
    }

    /**
     * Advances the main looper's clock by 20 ms and runs whatever falls due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))

    /** [get]'s first answer while the map is drawn (so that its tiles are asked for). */
    private fun <T> await(act: CompareMapsActivity, what: String, get: () -> T?): T {
        // Runs up to 500 rounds of draw, idle, check and a 20 ms sleep. Drawing in every round
        // keeps the map asking for tiles, and the error lists the requests seen.
        repeat(500) { frame(act); idle(); get()?.let { return it }; Thread.sleep(20) }
        throw AssertionError("no $what in ${server.requests}")
    }

    private fun frame(act: CompareMapsActivity) = act.mapView.let { v ->
        Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
    }

    /**
     * A 10 × 10 grid of cell centres, given as fractions of the width and height. Point 23 is (3.5
     * / 10, 2.5 / 10) = (0.35, 0.25).
     */
    private val grid = List(100) { (it % 10 + 0.5) / 10 to (it / 10 + 0.5) / 10 }

    /** The share of grid points where [a] and [b] differ. */
    private fun diff(a: Bitmap, b: Bitmap) = grid.count { (fx, fy) ->
        val x = (fx * a.width).toInt(); val y = (fy * a.height).toInt()
        // Counting over exactly 100 points makes the result a share between 0 and 1.
        a.getPixel(x, y) != b.getPixel(x, y)
    } / 100.0

    /** A frame once every grid point is covered by tiles and [ok]. */
    private fun awaitFrame(act: CompareMapsActivity, ok: (Bitmap) -> Boolean = { true }) = await(act, "full frame") {
        // A pixel counts as covered when its alpha byte, the top 8 bits, is 255.
        frame(act).takeIf { f -> grid.all { (x, y) -> f.getPixel((x * f.width).toInt(), (y * f.height).toInt()) ushr 24 == 255 } && ok(f) }
    }

    /** The labels of the drawer's page in [mode], once it has loaded them, and its list. */
    private fun page(act: CompareMapsActivity, mode: Int) = await(act, "page $mode") {
        // Returns null until the page's LayerAdapter is set, so await keeps drawing. The map goes
        // from label to group and child position, and a later duplicate label replaces an earlier
        // one.
        val tabs = act.supportFragmentManager.findFragmentById(ViewIds.fragSelectMaps)!!
        val list = tabs.childFragmentManager.fragments.filterIsInstance<CompareLayersFragment>()
            .first { it.requireArguments().getInt("mode") == mode }.requireView().findViewById<ExpandableListView>(android.R.id.list)
        (list.expandableListAdapter as LayerAdapter?)?.let { a ->
            list to (0 until a.groupCount).flatMap { g -> (0 until a.getChildrenCount(g)).map { a.getChild(g, it).label to (g to it) } }.toMap()
        }
    }

    @Test
    fun theCompareLayerIsDrawnOverTheBaseAtTheSlidersOpacityAndBothAreKept() {
        val base = keys.listLayers(false, false).first { it.label == "OpenTopoMap" }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("map.layer.id", base.id)
            .putInt("map.lat", 45420000).putInt("map.lon", -75700000).putInt("map.zoom", 10).commit()
        val ctl = Robolectric.buildActivity(CompareMapsActivity::class.java).setup()
        val act = ctl.get()
        // Waits for a base-layer tile request under the level 10 path, which matches the zoom
        // stored above.
        await(act, "base tiles") { server.requests.firstOrNull { "atloweb.example/tiles/otm/10/" in it } }
        val baseOnly = awaitFrame(act)
        assertEquals("OpenTopoMap", act.findViewById<TextView>(ViewIds.tvLayerBase).text)

        // tab 0 offers every layer but the compare one; the compare label opens tab 1: the base's EPSG only
        assertTrue("Lambert map" in page(act, 0).second)
        act.findViewById<TextView>(ViewIds.tvLayerCompare).performClick()
        val drawer = act.findViewById<DrawerLayout>(ViewIds.drawerLayout)
        // Draws the whole window each round so that the drawer's slide settles. The tap on the
        // compare label opens the drawer on page 1.
        await(act, "open drawer") { act.window.decorView.draw(Canvas(frame(act))); drawer.isDrawerOpen(Gravity.RIGHT).takeIf { it } }
        assertEquals(1, act.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val (list, compare) = page(act, 1)
        assertFalse("Lambert map" in compare || "OpenTopoMap" in compare)

        // a tap on Toporama shows it over the base at 50 %
        val (g, c) = compare.getValue("Toporama")
        // Clicks the child through its flat position in the list, as a tap would.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0)
        assertEquals("Toporama", act.mapView.tiledOverlay!!.getLabel(act))
        await(act, "compare tiles") { server.requests.firstOrNull { "maps.geogratis.gc.ca/wms/toporama_en?" in it } }
        // At the starting opacity, the overlay changes more than 90 % of the grid points against
        // the base-only frame.
        val half = awaitFrame(act) { diff(it, baseOnly) > 0.9 }

        val slider = act.findViewById<WideSeekbar>(ViewIds.sbOpacity)
        slider.progress = 100
        assertTrue(diff(frame(act), half) > 0.9)
        // The opacity has a floor of 10 %, and the base label's alpha follows as 1 − 10 / 100 =
        // 0.9.
        slider.progress = 5 // at least 10 %
        assertEquals(10f, act.mapView.tiledOverlay!!.getOpacity())
        assertEquals(0.9f, act.findViewById<TextView>(ViewIds.tvLayerBase).alpha, 1e-6f)

        act.mapView.centerOn(62.45, -114.37)
        act.mapView.zoomLevel = 8
        // Recreation must keep both layers, plus the zoom and centre set just before it.
        ctl.recreate()
        val again = ctl.get()
        assertEquals(listOf("OpenTopoMap", "Toporama", 8), listOf(again.mapView.tiledMapLayer!!.getLabel(again),
            again.mapView.tiledOverlay!!.getLabel(again), again.mapView.zoomLevel))
        assertEquals(62.45, again.mapView.getMapCenter().lat, 1e-6)
        assertEquals(-114.37, again.mapView.getMapCenter().lon, 1e-6)
    }
}
