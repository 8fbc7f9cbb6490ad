/*
 * Draws each feature's position as a filled dot and remembers the map view of the last draw, which
 * the touch lookup needs to project positions again. Hit tests therefore return null until the
 * overlay has been drawn once.
 */
package layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import app.map.overlay.LocationSource
import app.map.overlay.MapItem
import com.miberen.mapapp.MapView
import geo.ScreenPointF
import kotlin.math.hypot

/**
 * Drawn features: each of [features] as a dot at its position; a touch finds the feature under it.
 */
open class GDFeaturesOverlay(ctx: Context) : LocationSource() {

    /**
     * Six density-independent pixels, e.g. 12 px at density 2.
     */
    private val radius = 6 * ctx.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0, 121, 107) }
    private val pt = ScreenPointF()
    private var view: MapView? = null

    val features = ArrayList<MapItem>()

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        view = mapView
        for (f in features) {
            // Features without a position are neither drawn nor found by a touch.
            val p = f.getPosition() ?: continue
            mapView.geoPointToScreen(p, pt)
            c.drawCircle(pt.x, pt.y, radius, paint)
        }
    }

    /**
     * The feature drawn at view pixel [x], [y], or null.
     */
    fun getFeatureAt(x: Float, y: Float): MapItem? {
        val v = view ?: return null
        // The first feature in list order within twice the dot radius wins; with a 12 px radius,
        // touches up to 24 px away match.
        return features.firstOrNull { f ->
            f.getPosition()?.let { v.geoToScreen(it.lat, it.lon, pt, false); hypot(x - pt.x, y - pt.y) <= radius * 2 } == true
        }
    }
}
