/*
 * Draws a compass disc near the view's top right corner with a two-coloured needle. The corner is
 * computed in view pixels and mapped through the matrix onto the turned canvas, so the red half,
 * drawn upwards in canvas space, follows the map's north. setSize rescales the radius from a
 * density-based base.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.miberen.mapapp.MapView

/**
 * A compass in the view's top right corner: a disc with a needle whose red half points to the map's
 * north, so it turns with the map.
 */
class CompassOverlay(ctx: Context) : LocationSource() {

    private val base = 20 * ctx.resources.displayMetrics.density
    private var radius = base
    private val disc = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xCCFFFFFF.toInt() }
    private val north = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private val south = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private val path = Path()
    private val pts = FloatArray(2)

    /**
     * Scales the compass, 1 being its normal size.
     */
    fun setSize(scale: Float) {
        // Example: base is 20 dp, so 40 px at density 2; a scale of 1.5 gives a 60 px radius.
        radius = base * scale
    }

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        // the corner is a view position; on the map's turned canvas "up" is the map's north
        pts[0] = (mapView as View).width - radius * 1.5f
        // The centre stays 1.5 radii from the top and right edges, leaving half a radius of
        // margin.
        pts[1] = radius * 1.5f
        matrix?.mapPoints(pts)
        val x = pts[0]
        val y = pts[1]
        c.drawCircle(x, y, radius, disc)
        needle(c, x, y, -1, north)
        needle(c, x, y, 1, south)
    }

    private fun needle(c: Canvas, x: Float, y: Float, dir: Int, p: Paint) {
        path.rewind()
        path.moveTo(x - radius / 4, y)
        path.lineTo(x, y + dir * radius * 0.9f)
        path.lineTo(x + radius / 4, y)
        path.close()
        c.drawPath(path, p)
    }
}
