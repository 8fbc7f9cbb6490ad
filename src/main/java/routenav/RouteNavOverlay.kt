/*
 * Keeps the latest navigation update and a stroke paint whose colour and width callers set, and
 * drops the update on release.
 */
package routenav

import android.content.Context
import android.graphics.Paint
import android.view.MotionEvent
import app.map.overlay.LocationSource
import com.miberen.mapapp.Styles
import navigation.MarkerInfo
import navigation.NavigationUpdateInfo

/**
 * The route-navigation overlay: it takes the navigation updates and the style of the navigated line.
 * The updates carry no positions yet, so it draws nothing.
 */
class RouteNavOverlay(ctx: Context) : LocationSource() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var info: NavigationUpdateInfo? = null

    fun setColor(color: Int) {
        paint.color = color
    }

    fun setLineWidth(width: Float) {
        paint.strokeWidth = width
    }

    /** The marker that the last [hitTest] found; this overlay draws no markers, so none. */
    val selectedMarker: MarkerInfo? = null

    /** Whether a marker lies under the touch: none is drawn. */
    fun hitTest(e: MotionEvent): Boolean = false

    /**
     * Each update replaces the previous one, so only the latest is kept.
     */
    fun update(inf: NavigationUpdateInfo) {
        info = inf
    }

    override fun release() {
        info = null
    }

    companion object {
        /**
         * The default line colour is the ROUTE_NAV entry of the style colour registry, resolved
         * against the given context.
         */
        fun defaultColor(ctx: Context): Int = Styles.StyleColorRegistry.ROUTE_NAV.getColor(ctx)
    }
}
