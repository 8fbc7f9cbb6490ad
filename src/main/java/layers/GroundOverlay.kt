package layers

import android.content.Context

/**
 * The drawn features on the map's ground level, below the other overlays.
 */
class GroundOverlay(ctx: Context) : GDFeaturesOverlay(ctx)
