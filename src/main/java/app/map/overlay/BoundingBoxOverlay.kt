/*
 * Draws a latitude/longitude box on the map and lets the user reshape it by touch. In CONTOUR mode
 * draw projects the four corners and strokes the edges with an optional centred label; in MASK
 * mode it fills the screen outside the box. onTouch changes the held BoundingBox in place and asks
 * the map to refresh, so the next draw shows the new shape. A null box turns both drawing and
 * touch handling into no-ops until setBbox supplies one.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import com.miberen.mapapp.MapView
import com.miberen.mapapp.ui.TextLabel
import geo.BoundingBox
import geo.GeoPoint
import geo.ScreenPointF
import common.CommonColorRes
import common.CommonDimenRes
import common.CommonStringRes
import util.Helper
import java.util.Comparator
import kotlin.math.abs

class BoundingBoxOverlay : LocationSource {

    enum class DrawMode {
        /** Draw the contour. */
        CONTOUR,
        /** Draw the mask covering the whole screen except for the bounding-box area. */
        MASK
    }

    /**
     * With the default null bbox, nothing is drawn or dragged until setBbox is called.
     */
    constructor(
        ctx: Context,
        bbox: BoundingBox? = null,
        text: String? = null,
        @ColorInt strokeColor: Int = "#cc0000cc".toColorInt()
    ) {
        this.bbox = bbox

        // The stroke width comes from a dimension resource, so it is already in pixels for the
        // device.
        strokePaint = Paint().apply {
            strokeWidth = ctx.resources.getDimension(CommonDimenRes.bbox_stroke_width)
            style = Paint.Style.STROKE
            color = strokeColor
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        // White by default; setFillColor changes it. Only the mask uses this paint.
        fillPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }

        label = TextLabel(
            ctx,
            text,
            ctx.resources.getDimension(CommonDimenRes.label_text_size),
            Color.BLACK,
            ContextCompat.getColor(ctx, CommonColorRes.label_background)
        )
    }

    private val strokePaint: Paint
    private val fillPaint: Paint
    private val tmpPoint = ScreenPointF()
    private val screenRect = RectF()
    private var bbox: BoundingBox?
    private val topLeftGeo = GeoPoint()
    private val bottomRightGeo = GeoPoint()
    private val tmpGeo1 = GeoPoint()
    private val tmpGeo2 = GeoPoint()
    private val pointBuffer = FloatArray(2)
    private val label: TextLabel

    /**
     * Read on every draw call, so a change shows on the next frame.
     */
    var mode = DrawMode.CONTOUR
    private val helper = Helper()
    private val canvasMatrix = Matrix()
    private val mapPointsBuffer = FloatArray(2)
    private val clipPath = Path()

    private val cornerTl = ScreenPointF()
    private val cornerTr = ScreenPointF()
    private val cornerBl = ScreenPointF()
    private val cornerBr = ScreenPointF()

    /**
     * Orders points by squared distance to refX/refY, which start at 0. The result is the larger
     * squared distance, signed and cut to Int: lhs (3,4) gives 25, rhs (1,1) gives 2, so 25 is
     * returned.
     */
    private class DistanceComparator : Comparator<ScreenPointF> {
        private var refX = 0f
        private var refY = 0f

        fun compareDistance(lhs: ScreenPointF, rhs: ScreenPointF): Int {
            var dx = abs(lhs.x - refX)
            var dy = abs(lhs.y - refY)
            val valLhs = dx * dx + dy * dy

            dx = abs(rhs.x - refX)
            dy = abs(rhs.y - refY)
            val valRhs = dx * dx + dy * dy

            val max = valLhs.coerceAtLeast(valRhs)
            return (if (valLhs > valRhs) max else -max).toInt()
        }

        override fun compare(lhs: ScreenPointF, rhs: ScreenPointF): Int {
            return compareDistance(lhs, rhs)
        }
    }

    private val distanceComparator = DistanceComparator()

    /**
     * The given object is kept, not copied, so drags in onTouch change the caller's box too.
     */
    fun setBbox(bbox: BoundingBox) {
        synchronized(bbox) { this.bbox = bbox }
    }

    fun setLabelText(text: String?) {
        label.text = text
    }

    fun setFillColor(@ColorInt color: Int) {
        fillPaint.color = color
    }

    override fun getName(ctx: Context): String = ctx.getString(CommonStringRes.bbox)

    override fun draw(
        c: Canvas,
        mapView: MapView,
        drawTarget: LocationSource.DrawTarget,
        currentMatrix: Matrix?,
    ) {
        when (mode) {
            DrawMode.MASK -> drawMask(c, mapView)
            DrawMode.CONTOUR -> drawOutline(c, mapView)
        }
    }

    /**
     * sw/ne and se/nw are opposite corners. Drawing sw-se-ne-nw-sw traces the edge without crossing
     * a diagonal.
     */
    private fun drawOutline(c: Canvas, mapView: MapView) {
        val bboxLocal = bbox ?: return

        val minLat = bboxLocal.south
        val maxLat = bboxLocal.north
        val minLng = bboxLocal.west
        val maxLng = bboxLocal.east

        // All four projections share tmpPoint, so each x/y pair is copied out before the next call
        // overwrites it.
        mapView.geoToScreen(minLat, minLng, tmpPoint, true)
        val swX = tmpPoint.x
        val swY = tmpPoint.y

        mapView.geoToScreen(minLat, maxLng, tmpPoint, true)
        val seX = tmpPoint.x
        val seY = tmpPoint.y

        mapView.geoToScreen(maxLat, minLng, tmpPoint, true)
        val nwX = tmpPoint.x
        val nwY = tmpPoint.y

        mapView.geoToScreen(maxLat, maxLng, tmpPoint, true)
        val neX = tmpPoint.x
        val neY = tmpPoint.y

        c.drawLine(swX, swY, seX, seY, strokePaint)
        c.drawLine(seX, seY, neX, neY, strokePaint)
        c.drawLine(neX, neY, nwX, nwY, strokePaint)
        c.drawLine(nwX, nwY, swX, swY, strokePaint)

        val text = label.text
        if (!text.isNullOrBlank()) {
            // The label is centred in the rectangle spanned by the opposite corners sw and ne.
            screenRect[swX, swY, neX] = neY
            label.draw(c, screenRect.centerX(), screenRect.centerY())
        }
    }

    private fun drawMask(c: Canvas, mapView: MapView) {
        val bboxLocal = bbox ?: return
        // The corner points are written into reused GeoPoint fields, so no objects are allocated
        // per frame.
        val topLeft = bboxLocal.getTopLeft(topLeftGeo)
        val bottomRight = bboxLocal.getBottomRight(bottomRightGeo)

        mapView.geoPointToScreen(topLeft, tmpPoint)
        screenRect.left = tmpPoint.x
        screenRect.top = tmpPoint.y

        mapView.geoPointToScreen(bottomRight, tmpPoint)
        screenRect.right = tmpPoint.x
        screenRect.bottom = tmpPoint.y

        // The pixel size of the view bounds the mask rectangles.
        val width = (mapView as View).width
        val height = mapView.height

        val minY = screenRect.top
        val maxY = screenRect.bottom
        val minX = screenRect.left
        val maxX = screenRect.right

        // Mapping the origin through the canvas matrix gives the canvas offset. For a translation
        // of (10,20) the rectangles start at (-10,-20), which lands on the view's top-left pixel.
        mapPointsBuffer[0] = 0f
        mapPointsBuffer[1] = 0f
        c.getMatrix(canvasMatrix)
        canvasMatrix.mapPoints(mapPointsBuffer)
        val offX = mapPointsBuffer[0]
        val offY = mapPointsBuffer[1]

        // Four bands cover everything except the box: full width above minY, full width below
        // maxY, then left of minX and right of maxX between them.
        c.drawRect(-offX, -offY, width - offX, minY, fillPaint)
        c.drawRect(-offX, maxY, width - offX, height - offY, fillPaint)
        c.drawRect(-offX, minY, minX, maxY, fillPaint)
        c.drawRect(maxX, minY, width - offX, maxY, fillPaint)
    }

    /** The corner dragged (0 north-west, 1 north-east, 2 south-east, 3 south-west), 4 for the whole box, or -1. */
    private var dragged = -1
    private val touchGeo = GeoPoint()
    private val lastGeo = GeoPoint()

    /**
     * Drags the box: a touch near a corner moves that corner, one inside the box moves the box.
     * True while a drag runs.
     */
    fun onTouch(e: android.view.MotionEvent, mapView: com.miberen.mapapp.ScreenTileMapView2): Boolean {
        // Without a box, touches are not consumed.
        val b = bbox ?: return false
        mapView.screenToGeoPoint(e.x, e.y, touchGeo)
        when (e.actionMasked) {
            android.view.MotionEvent.ACTION_DOWN -> {
                // The hit radius is 24 dp; at density 2.0 that is 48 px.
                val r = 24 * mapView.resources.displayMetrics.density
                val corners = arrayOf(b.north to b.west, b.north to b.east, b.south to b.east, b.south to b.west)
                // The first corner within the radius wins, and the array order matches the codes
                // stored in dragged; -1 if none is close.
                dragged = corners.indexOfFirst { (lat, lon) ->
                    mapView.geoToScreen(lat, lon, tmpPoint, false)
                    kotlin.math.hypot(e.x - tmpPoint.x, e.y - tmpPoint.y) <= r
                }
                // A touch inside the box away from all corners moves the whole box.
                if (dragged < 0 && b.contains(touchGeo.lat, touchGeo.lon)) dragged = 4
            }
            android.view.MotionEvent.ACTION_MOVE -> {
                var n = b.north
                var east = b.east
                var s = b.south
                var w = b.west
                val lat = touchGeo.lat
                val lon = touchGeo.lon
                // A corner drag replaces one latitude and one longitude. A whole-box drag shifts
                // all four edges by the touch movement since the last event.
                when (dragged) {
                    0 -> { n = lat; w = lon }
                    1 -> { n = lat; east = lon }
                    2 -> { s = lat; east = lon }
                    3 -> { s = lat; w = lon }
                    4 -> {
                        n += lat - lastGeo.lat; s += lat - lastGeo.lat
                        east += lon - lastGeo.lon; w += lon - lastGeo.lon
                    }
                    else -> return false
                }
                // Taking min and max keeps north above south and east above west when a corner
                // crosses the opposite edge: north 10, south 5 with the north corner moved to 3
                // yields north 5, south 3.
                b.set(maxOf(n, s), maxOf(east, w), minOf(n, s), minOf(east, w))
                mapView.refresh()
            }
            else -> {
                // Up, cancel and any other action end the drag, and the event counts as consumed
                // only if a drag was running. lastGeo is not updated on this path.
                val was = dragged >= 0
                dragged = -1
                return was
            }
        }
        // Recorded after DOWN and MOVE, so the next MOVE delta is measured from this touch.
        lastGeo.copyFrom(touchGeo)
        return dragged >= 0
    }
}
