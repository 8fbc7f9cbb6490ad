/*
 * Lets the user mark a map area with a draggable box in view pixels. draw sizes the box on first
 * use, covers the rest of the view with four rectangles and draws the edge and handles through the
 * matrix; onTouchEvent picks a corner or the whole box on press and moves it by each move's delta;
 * getBBox turns the four corners into latitude and longitude bounds through the last
 * ScreenTileMapView2 seen.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.miberen.mapapp.DimenIds
import com.miberen.mapapp.MapView
import com.miberen.mapapp.ScreenTileMapView2
import common.CommonDimenRes
import geo.BoundingBox
import geo.GeoPoint
import kotlin.math.abs

/**
 * A range box on the view that the user drags: the view outside it is covered with [fillColor], its
 * edge drawn in [strokeColor] with a handle at each corner. Dragging a handle moves that corner,
 * dragging inside moves the box. It starts as the middle half of the view.
 *
 * @param handleSize the size of the corner handles in pixels.
 */
class RangeOverlay(private val handleSize: Int, fillColor: Int, strokeColor: Int, strokeWidth: Float) : LocationSource() {

    /**
     * Handles here are half the overlay size dimension.
     */
    constructor(ctx: Context) : this(
        ctx.resources.getDimensionPixelSize(DimenIds.overlay_size) / 2, 0x66000000, 0xFF3333CC.toInt(),
        ctx.resources.getDimension(CommonDimenRes.bbox_stroke_width)
    )

    private val fill = Paint().apply { color = fillColor }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = strokeColor
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth
    }
    private val handle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = strokeColor }
    private val box = RectF()
    private var view: ScreenTileMapView2? = null

    /** 0-3 the corner being dragged (left/top, right/top, left/bottom, right/bottom), 4 the box, -1 none. */
    private var dragging = -1
    private var lastX = 0f
    private var lastY = 0f

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        val v = mapView as View
        // An empty box means the first draw: a 1080 by 1920 view gets the box from (270, 480) to
        // (810, 1440).
        if (box.isEmpty) box.set(v.width / 4f, v.height / 4f, v.width * 3 / 4f, v.height * 3 / 4f)
        if (mapView is ScreenTileMapView2) view = mapView
        c.save()
        // Box coordinates are view pixels; the matrix maps them onto the turned canvas.
        matrix?.let { c.concat(it) }
        val w = v.width.toFloat()
        val h = v.height.toFloat()
        c.drawRect(0f, 0f, w, box.top, fill)
        c.drawRect(0f, box.bottom, w, h, fill)
        c.drawRect(0f, box.top, box.left, box.bottom, fill)
        c.drawRect(box.right, box.top, w, box.bottom, fill)
        c.drawRect(box, stroke)
        for (i in 0..3) c.drawCircle(cornerX(i), cornerY(i), handleSize / 2f, handle)
        c.restore()
    }

    private fun cornerX(i: Int) = if (i % 2 == 0) box.left else box.right

    private fun cornerY(i: Int) = if (i < 2) box.top else box.bottom

    /**
     * Drags a corner or the box; false for a touch that starts on neither.
     */
    fun onTouchEvent(e: MotionEvent, mapView: ScreenTileMapView2): Boolean {
        view = mapView
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Corners are tried in order 0 to 3, each within handleSize on both axes, so on a
                // small box the lower index wins; otherwise a press inside the box selects the box
                // and anywhere else nothing.
                dragging = (0..3).firstOrNull { abs(e.x - cornerX(it)) <= handleSize && abs(e.y - cornerY(it)) <= handleSize }
                    ?: if (box.contains(e.x, e.y)) 4 else -1
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - lastX
                val dy = e.y - lastY
                when (dragging) {
                    4 -> box.offset(dx, dy)
                    // Each edge stays at least handleSize from its opposite: with handleSize 24,
                    // right 810 and left 780, a dx of 50 leaves left at 786.
                    0, 2 -> box.left = minOf(box.left + dx, box.right - handleSize)
                    1, 3 -> box.right = maxOf(box.right + dx, box.left + handleSize)
                }
                when (dragging) {
                    0, 1 -> box.top = minOf(box.top + dy, box.bottom - handleSize)
                    2, 3 -> box.bottom = maxOf(box.bottom + dy, box.top + handleSize)
                }
                if (dragging >= 0) mapView.redraw()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val was = dragging
                dragging = -1
                // Reports whether this touch was dragging so the caller can consume the release;
                // lastX and lastY need no update here because the next press sets them.
                return was >= 0
            }
        }
        lastX = e.x
        lastY = e.y
        return dragging >= 0
    }

    /**
     * The map area inside the box, or null before the box was drawn.
     */
    fun getBBox(): BoundingBox? {
        val v = view ?: return null
        if (box.isEmpty) return null
        val p = GeoPoint()
        var n = -90.0
        var s = 90.0
        var e = -180.0
        var w = 180.0
        for (i in 0..3) {
            v.screenToGeoPoint(cornerX(i), cornerY(i), p)
            // The starting values lie beyond any real coordinate, so the first corner sets all
            // four; on a rotated map the extremes of the four corners enclose the whole box.
            n = maxOf(n, p.lat); s = minOf(s, p.lat); e = maxOf(e, p.lon); w = minOf(w, p.lon)
        }
        return BoundingBox(n, e, s, w)
    }
}
