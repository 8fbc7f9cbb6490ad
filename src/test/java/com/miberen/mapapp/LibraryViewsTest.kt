/*
 * Drives the thumbnail renderer and the two-finger gesture handler, with real pixels and synthetic
 * touch events. The thumbnail test reads pixels back from the rendered bitmap. The gesture test
 * feeds one handler a fixed sequence of down, move, cancel and up events, and its listener records
 * every rotation reported.
 */
package com.miberen.mapapp

import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import kotlin.math.cos
import kotlin.math.sin

/**
 * The drawing and gesture parts of the library.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryViewsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thumbnailHasTheMarkerAtTheCentreOfItsQuadrantTile() {
        // The centre of the south-west tile at zoom 1 (tile size 64) is pixel (32, 96).
        val bm = TileRenderer(app).renderTile(TileMath().tileYToLat(96.0, 1, 64), -90.0)
        val r = app.resources.getDimension(common.CommonDimenRes.markerRadius).toInt()
        val sw = 0xFFD8D8D8.toInt()
        assertEquals(sw, bm.getPixel(5, 5))
        // Both the corner and the exact centre show the grey background, so the marker does not
        // fill the point.
        assertEquals(sw, bm.getPixel(32, 32))
        // One radius right and one radius up from the centre, green exceeds red by more than 80,
        // so the marker is an outline at markerRadius. The hex value serves as the failure
        // message.
        for (p in listOf(bm.getPixel(32 + r, 32), bm.getPixel(32, 32 - r))) {
            assertTrue(Integer.toHexString(p), android.graphics.Color.green(p) - android.graphics.Color.red(p) > 80)
        }
    }

    @Test
    fun twoFingersTurnedBy30DegreesReportA30DegreeRotation() {
        val reported = mutableListOf<Triple<Float, Float, Float>>()
        val handler = TwoFingerGestureHandler(app, object : TouchGestures.GestureListener {
            // Records each rotation and returns false.
            override fun onRotate(x: Float, y: Float, degrees: Float) = reported.add(Triple(x, y, degrees)) && false
        })
        val t = SystemClock.uptimeMillis()
        // Places the two fingers 50 pixels either side of (150, 200) on a line at deg degrees, so
        // the midpoint stays fixed while the pair turns.
        fun event(action: Int, deg: Double): MotionEvent {
            val a = Math.toRadians(deg)
            val props = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
            val coords = Array(2) {
                val s = if (it == 0) -1 else 1
                MotionEvent.PointerCoords().apply { x = (150 + s * 50 * cos(a)).toFloat(); y = (200 + s * 50 * sin(a)).toFloat(); pressure = 1f }
            }
            return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        handler.onTouch(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.0))
        handler.onTouch(event(MotionEvent.ACTION_MOVE, 30.0)) // beyond the touch slop: the rotation starts
        handler.onTouch(event(MotionEvent.ACTION_MOVE, 30.0))
        // Two moves to 30° yield one report, at the midpoint and carrying the full 30° from the
        // down angle.
        val (x, y, deg) = reported.single()
        assertEquals(150f, x, 0.01f)
        assertEquals(200f, y, 0.01f)
        assertEquals(30f, deg, 0.01f)

        // a finger lifted before the turn ends the gesture: the other one then drags, and no turn is reported
        handler.onTouch(event(MotionEvent.ACTION_CANCEL, 30.0))
        handler.onTouch(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.0))
        handler.onTouch(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0.0))
        // With one pointer left, moves to x 140 and 180 are drags, and the report count stays at
        // one.
        for (dx in listOf(40f, 80f)) handler.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f + dx, 200f, 0))
        assertEquals(1, reported.size)
    }
}
