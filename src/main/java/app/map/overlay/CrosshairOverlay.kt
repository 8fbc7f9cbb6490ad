package app.map.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.graphics.toColorInt
import com.miberen.mapapp.Descriptions
import com.miberen.mapapp.MapView
import geo.GeoPoint
import common.CommonDimenRes

/**
 * Crosshair/Center-view (a.k.a. 'look-at') overlay.
 *
 * @param ctx [Context]
 * @param coordinateFormatter The [Descriptions] for the coordinate output. If 'null', an empty label is drawn.
 * @param lineWidth the line width.
 * @param lineColor the line color.
 * @param roundLineWidth the line width for the background round line.
 * @param roundLineColor the line color for the background round line.
 * @param showCoords whether the coordinates of the map center are drawn.
 * @param labelY the y position of the coordinates output.
 * @param labelTextSize the text size for the coordinates output.
 * @param align text alignment for the coordinates output.
 * @param labelBackground whether a background is drawn behind the coordinates output.
 */
class CrosshairOverlay(
    ctx: Context,
    private val coordinateFormatter: Descriptions?,
    lineWidth: Float,
    @ColorInt lineColor: Int,
    roundLineWidth: Float,
    @ColorInt roundLineColor: Int,
    private val showCoords: Boolean,
    private val labelY: Int,
    labelTextSize: Float,
    align: Paint.Align?,
    private val labelBackground: Boolean
) : LocationSource() {

    /**
     * Drawn second, on top of the round-capped line of roundPaint, for both the arms and the
     * centre dot.
     */
    private val strokePaint = Paint().apply {
        strokeWidth = lineWidth
        color = lineColor
    }
    private val roundPaint = Paint().apply {
        strokeWidth = roundLineWidth
        color = roundLineColor
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }
    private val backgroundColor = "#c8454545".toColorInt()

    private var width = 0
    private var height = 0
    private var centerX = 0f
    private var centerY = 0f

    private val geoPoint = GeoPoint()
    private val edgeMargin: Int = ctx.resources.getDimensionPixelSize(CommonDimenRes.crosshair_margin)

    private val gapSize: Int = ctx.resources.getDimensionPixelSize(CommonDimenRes.crosshair_gap)
    private val armLength: Int = ctx.resources.getDimensionPixelSize(CommonDimenRes.crosshair_arm_length)

    private var initialized = false
    val isInitialized: Boolean
        get() = initialized

    /**
     * The current 'screen-point' of the overlay from where the 'look-at' is done.
     */
    private var screenX = 0f
    private var screenY = 0f

    private var labelPaint: Paint? = null
    private var textBounds: Rect? = null
    private var labelBackgroundPaint: Paint? = null

    init {
        if (showCoords) {
            labelPaint = Paint().apply {
                typeface = Typeface.MONOSPACE
                color = "#fffcfcfc".toColorInt()
                textAlign = align
                isAntiAlias = true
                textSize = labelTextSize
            }

            // textBounds is only allocated when a label background is requested; only the
            // background branch of draw() measures the text.
            if (this.labelBackground) {
                textBounds = Rect()
            }

            labelBackgroundPaint = Paint().apply {
                color = backgroundColor
                style = Paint.Style.FILL
            }
        }

        zIndex = 900
    }

    /**
     * @param ctx [Context]
     * @param lineWidth the line width.
     * @param lineColor the line color.
     * @param roundLineWidth the line width for the background round line.
     * @param roundLineColor the line color for the background round line.
     * @param labelTextSize the text size for the coordinates output.
     * @param align text alignment for the coordinates output.
     */
    constructor(
        ctx: Context,
        lineWidth: Float,
        @ColorInt lineColor: Int,
        roundLineWidth: Float,
        @ColorInt roundLineColor: Int,
        labelY: Int = 0,
        labelTextSize: Float = 0f,
        align: Paint.Align? = null,
        labelBackground: Boolean = false
    ) : this(
        ctx,
        null,
        lineWidth,
        lineColor,
        roundLineWidth,
        roundLineColor,
        false,
        labelY,
        labelTextSize,
        align,
        labelBackground
    )

    /**
     * Fills the given Point, or a new one if null, so callers can avoid an allocation per call.
     * Values are truncated to int and stay 0,0 until the first draw().
     */
    fun getScreenPoint(reuse: Point?): Point {
        val outPoint: Point = reuse ?: Point()
        outPoint[screenX.toInt()] = screenY.toInt()
        return outPoint
    }

    override fun draw(
        c: Canvas,
        mapView: MapView,
        drawTarget: LocationSource.DrawTarget,
        currentMatrix: Matrix?
    ) {
        // The view size is read on the first draw only, because width and height are known after
        // layout. A later resize of the map view keeps the first centre.
        if (width == 0) {
            width = (mapView as View).width
            height = mapView.height
            centerX = width / 2f
            screenX = centerX
            centerY = height / 2f
            screenY = centerY
            initialized = true
        }

        if (showCoords) {
            // Coordinates are only shown at or above uniqueTileZoomLevel.
            if (mapView.zoomLevel >= mapView.uniqueTileZoomLevel) {
                mapView.getCenter(geoPoint)
                // With no coordinateFormatter the label is the empty string.
                val label = coordinateFormatter?.describeCoords(geoPoint.lat, geoPoint.lon, " ") ?: ""
                if (!this.labelBackground) {
                    c.drawText(label, centerX, labelY.toFloat(), labelPaint!!)
                } else {
                    val textPaint = labelPaint!!
                    textPaint.getTextBounds(label, 0, label.length, textBounds)
                    val labelBounds = textBounds!!
                    // Half the text height, for example 20 px high gives 10. The baseline is then
                    // labelY + 10.
                    val centerYOff = labelBounds.height().shr(1)
                    // Example: bounds 100x20 and labelY 50 give a box (3, 27, 112, 73) with the
                    // text at x=6, baseline 60. The 6 px left inset leaves 3 px of box on each
                    // side of the text.
                    c.drawRect(
                        3f,
                        (labelY - labelBounds.height() - 3).toFloat(),
                        (labelBounds.width() + 12).toFloat(),
                        (labelY + labelBounds.height() + 3).toFloat(),
                        labelBackgroundPaint!!
                    )
                    c.drawText(label, 6f, (labelY + centerYOff).toFloat(), textPaint)
                }
            }
        }

        // Half the shorter view side minus gap and margin. Example: 1080x1920, gap 10, margin 20
        // gives 540 - 30 = 510, so the arm length is capped at 510.
        val size = width.coerceAtMost(height).shr(1) - gapSize - edgeMargin
        val len = armLength.coerceAtMost(size).toFloat()

        /*
         * draw the cross-hair lines.
         */
        drawArm(c, centerX - gapSize, centerY, centerX - gapSize - len, centerY)
        drawArm(c, centerX + gapSize, centerY, centerX + gapSize + len, centerY)
        drawArm(c, centerX, centerY - gapSize, centerX, centerY - gapSize - len)
        drawArm(c, centerX, centerY + gapSize, centerX, centerY + gapSize + len)

        // Centre dot uses the same two-layer order as the arms.
        c.drawPoint(centerX, centerY, roundPaint)
        c.drawPoint(centerX, centerY, strokePaint)
    }

    /**
     * Each arm is drawn twice, roundPaint below and strokePaint on top.
     */
    private fun drawArm(canvas: Canvas, x: Float, y: Float, toX: Float, toY: Float) {
        canvas.drawLine(x, y, toX, toY, roundPaint)
        canvas.drawLine(x, y, toX, toY, strokePaint)
    }
}
