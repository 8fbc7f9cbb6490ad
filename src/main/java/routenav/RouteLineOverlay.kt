package routenav

import android.content.Context
import app.map.overlay.LocationSource

/**
 * The route-line overlay. Nothing in the app gives it a route, so it draws nothing.
 */
class RouteLineOverlay(ctx: Context) : LocationSource()
