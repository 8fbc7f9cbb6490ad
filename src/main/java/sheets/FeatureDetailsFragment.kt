/*
 * Shows a waypoint by its id: the id lives under "featureId", and describe looks it up in
 * WaypointDatabase, giving a null title and details when it is gone.
 */
package sheets

import android.content.Context
import android.os.Bundle
import db.WaypointDatabase

/**
 * A stored waypoint: its name, description and coordinates.
 */
class FeatureDetailsFragment : BottomSheetFragment<Long>() {

    /**
     * The key test keeps a missing id apart from id 0, which getLong would return by default.
     */
    override fun readItem(args: Bundle) = if (args.containsKey("featureId")) args.getLong("featureId") else null

    override fun writeItem(args: Bundle, item: Long) = args.putLong("featureId", item)

    override fun describe(ctx: Context, item: Long): Pair<String?, String?> {
        val wp = WaypointDatabase.getInstance(ctx).getWaypoint(item) ?: return null to null
        // A blank description is dropped, so the details are then only the coordinates.
        return wp.name to listOfNotNull(wp.description?.takeIf { it.isNotBlank() }, coords(wp.latitude, wp.longitude)).joinToString("\n")
    }
}
