package search

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import app.map.overlay.LocationSource
import com.miberen.mapapp.MapView
import geo.ScreenPointF
import kotlin.math.hypot

/**
 * The search results on the map, each as a dot; a touch on one makes it the [selectedResult].
 */
class SearchResultOverlay(private val radius: Float) : LocationSource() {

    val results = ArrayList<SearchResult>()

    var selectedResult: SearchResult? = null
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(211, 47, 47) }
    private val pt = ScreenPointF()
    private var view: MapView? = null

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        view = mapView
        for (r in results) {
            mapView.geoToScreen(r.latitude, r.longitude, pt, true)
            c.drawCircle(pt.x, pt.y, radius, paint)
        }
    }

    /** Whether a result lies under the touch; the one found becomes [selectedResult]. */
    fun hitTest(e: MotionEvent): Boolean {
        val v = view ?: return false
        selectedResult = results.firstOrNull {
            v.geoToScreen(it.latitude, it.longitude, pt, false)
            hypot(e.x - pt.x, e.y - pt.y) <= radius * 2
        }
        return selectedResult != null
    }
}
