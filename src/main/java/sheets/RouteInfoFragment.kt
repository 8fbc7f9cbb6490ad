/*
 * Shows a stored route by its id under "routeId": describe finds it in RouteRepository and fills
 * the route_points text with its number of points and its total length.
 */
package sheets

import android.content.Context
import android.os.Bundle
import com.miberen.mapapp.R
import data.RouteRepository
import util.DistanceUnits
import util.NumberFormatter
import util.format

/**
 * A stored route: its name, number of points and length.
 */
class RouteInfoFragment : BottomSheetFragment<Long>() {

    override fun readItem(args: Bundle) = if (args.containsKey("routeId")) args.getLong("routeId") else null

    override fun writeItem(args: Bundle, item: Long) = args.putLong("routeId", item)

    override fun describe(ctx: Context, item: Long): Pair<String?, String?> {
        val r = RouteRepository.getInstance(ctx).findRoute(item) ?: return null to null
        // The unit follows the length, e.g. 2500 m is shown as 2.50 km and 640 m as 640 m.
        return r.name to ctx.getString(R.string.route_points, r.points.size,
            DistanceUnits.convert(NumberFormatter.totalDistance(r.points), null).format(ctx))
    }
}
