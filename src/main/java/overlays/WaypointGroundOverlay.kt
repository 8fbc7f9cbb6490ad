package overlays

import android.content.Context

/**
 * The waypoints drawn on the map's ground level, below the other overlays.
 */
class WaypointGroundOverlay(ctx: Context, textSize: Float) : WaypointOverlay(ctx, textSize)
