/*
 * Draws a disc of boxSize at offset pixels from the top and left edges, and across it a line of
 * length size whose dotted end points along the map's heading. The line is centred on the disc and
 * turned by the heading angle from straight up.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import com.miberen.mapapp.MapView
import kotlin.math.cos
import kotlin.math.sin

/**
 * An arrow in the view's top left corner that points to the map's north (the end with the dot), on a
 * disc of [boxSize].
 *
 * @param offset the distance of the disc from the view's edges.
 * @param size the arrow's length.
 * @param mode unused: the arrow is drawn one way only.
 */
class DirectionOverlay(ctx: Context, private val offset: Int, private val boxSize: Float, private val size: Float, lineWidth: Float, mode: Int) :
    LocationSource() {

    private val disc = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xCCFFFFFF.toInt() }
    private val arrow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        strokeWidth = lineWidth
        strokeCap = Paint.Cap.ROUND
    }

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        val cx = offset + boxSize / 2
        val cy = offset + boxSize / 2
        c.drawCircle(cx, cy, boxSize / 2, disc)
        // the map is turned clockwise by its heading, and so is its north
        val a = Math.toRadians(mapView.heading.toDouble())
        val dx = (sin(a) * size / 2).toFloat()
        // Heading 0 gives dx 0 and dy -size/2, so the dot is straight up; heading 90 gives dx
        // size/2 and dy about 0, so it points right.
        val dy = (-cos(a) * size / 2).toFloat()
        c.drawLine(cx - dx, cy - dy, cx + dx, cy + dy, arrow)
        c.drawCircle(cx + dx, cy + dy, arrow.strokeWidth * 2, arrow)
    }
}
