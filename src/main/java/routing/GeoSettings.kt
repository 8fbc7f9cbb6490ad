/*
 * Hands out a route provider bound to the application context. The provider turns a sequence of
 * points into a route whose points each carry a one-line instruction.
 */
package routing

import android.content.Context
import android.location.Location
import com.miberen.mapapp.R
import geo.GeoPoint
import model.RouteInfo
import util.DistanceUnits
import util.format

/**
 * The routing settings: which route provider calculates routes.
 */
object GeoSettings {

    /**
     * No routing service is configured in this app, so the provider is the offline one.
     */
    fun getRouteProvider(ctx: Context): RouteProvider = RouteProvider(ctx.applicationContext)

    /**
     * Calculates routes without a network. Having no road data, it routes directly: each leg is
     * the straight line to the next point, and each point's "label" is its instruction.
     */
    class RouteProvider(private val ctx: Context) {

        val isOffline = true

        /** The route through [points], named [name]; not yet stored (id -1). */
        fun calculateRoute(name: String, vararg points: GeoPoint): RouteInfo {
            val res = ctx.resources
            val compass = res.getStringArray(R.array.compass_points)
            val out = ArrayList<GeoPoint>()
            val d = FloatArray(2)
            for ((i, p) in points.withIndex()) {
                // Each step is a new point, so labels are never written onto the caller's points;
                // the last point gets the arrival text.
                val step = GeoPoint(p.lat, p.lon)
                val next = points.getOrNull(i + 1)
                step.setProperty("label", if (next == null) res.getString(R.string.route_step_arrive) else {
                    Location.distanceBetween(p.lat, p.lon, next.lat, next.lon, d)
                    // The bearing is moved into 0..360, then 22.5 is added and the sum divided by
                    // 45 to pick an eighth-of-a-circle sector. Example: -100 becomes 260, and
                    // 282.5 / 45 = 6.3 gives index 6; 350 gives 8, which wraps to 0.
                    val dir = compass[(((d[1] + 360) % 360 + 22.5) / 45).toInt() % 8]
                    res.getString(R.string.route_step_head, dir, DistanceUnits.convert(d[0].toDouble(), null).format(ctx))
                })
                out.add(step)
            }
            return RouteInfo(RouteInfo.Info(-1L, name), out)
        }
    }
}
