/*
 * Shows the bounding-box picker dialog in a bare FragmentActivity and passes it a request key. The
 * test waits until the progress view is gone and the map has drawn and asked the local tile server
 * for tiles. Ticking the overlay checkbox enables Set, and a drag moves the box. Set then posts a
 * fragment result under the request key, with the box as the "bbox" parcelable. Native graphics
 * mode lets the map really draw into a bitmap, and that drawing is what makes it request its
 * tiles.
 */
package com.miberen.mapapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import geo.BoundingBox
import geo.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import tileserver.TileServer

/**
 * The bounding-box picker: its map (OSM Mapnik from the tile-server stand-in), the checkbox that
 * shows the box and enables Set, a drag and the "bbox" result.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
class BBoxPickerDialogTest {

    /**
     * Idles the main looper every 5 ms for up to 20 s until done holds, then asserts it, so a
     * timeout fails as a plain assertion.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    /**
     * Sends one touch event whose down time and event time are both now, with no meta state.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0).also { v.dispatchTouchEvent(it) }

    @Test
    fun theCheckboxShowsTheBoxAndSetReturnsTheDraggedBox() = TileServer(listOf("atloweb.example")).use { server ->
        server.install()
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var result: BoundingBox? = null
        // The listener uses the same key passed to the dialog as reqKey. It fires only after Set
        // and a looper idle.
        act.supportFragmentManager.setFragmentResultListener("pick", act) { _, b -> result = b.getParcelable("bbox") }
        val dlg = BBoxPickerDialog().apply { arguments = Bundle().apply { putString("reqKey", "pick") } }
        dlg.show(act.supportFragmentManager, "bbox")
        idleUntil { dlg.view?.findViewById<View>(R.id.progress_container)?.visibility == View.GONE }
        val root = dlg.requireView()
        val map = root.findViewById<ScreenTileMapView2>(R.id.mapview)
        idleUntil { map.tiledMapLayer != null && map.width > 0 }
        val bmp = Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)
        idleUntil { map.draw(Canvas(bmp)); server.requests.any { "/tiles/osm/" in it } } // the map fetches its tiles

        val set = root.findViewById<Button>(R.id.bt_set)
        assertFalse(set.isEnabled)
        root.findViewById<CheckBox>(R.id.cb_show_bbox_overlay).performClick()
        assertTrue(set.isEnabled)
        map.draw(Canvas(bmp)) // the frame that shows the box

        val w = map.width.toFloat()
        val h = map.height.toFloat()
        touch(map, MotionEvent.ACTION_DOWN, w / 2, h / 2)
        // Down in the centre, a move of 40 right and 20 down, and an up at that point drag the box
        // by this offset.
        touch(map, MotionEvent.ACTION_MOVE, w / 2 + 40, h / 2 + 20)
        touch(map, MotionEvent.ACTION_UP, w / 2 + 40, h / 2 + 20)
        // the box starts as the middle half of the view; dragged by (40, 20)
        val nw = GeoPoint().also { map.screenToGeoPoint(w / 4 + 40, h / 4 + 20, it) }
        val se = GeoPoint().also { map.screenToGeoPoint(w * 3 / 4 + 40, h * 3 / 4 + 20, it) }
        set.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // BoundingBox takes north, east, south and west, so the expected box is built from the two
        // moved corners. Both sides are compared as text.
        assertEquals(BoundingBox(nw.lat, se.lon, se.lat, nw.lon).toString(), result.toString())
    }
}
