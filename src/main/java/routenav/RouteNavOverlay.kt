package routenav

import android.content.Context
import android.graphics.Paint
import app.map.overlay.LocationSource
import com.miberen.mapapp.Styles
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

    fun update(inf: NavigationUpdateInfo) {
        info = inf
    }

    override fun release() {
        info = null
    }

    companion object {
        fun defaultColor(ctx: Context): Int = Styles.StyleColorRegistry.ROUTE_NAV.getColor(ctx)
    }
}
