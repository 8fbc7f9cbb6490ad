package overlays

import android.content.Context
import app.map.overlay.LocationSource

/**
 * The line overlay. Nothing in the app gives it a line, so it draws nothing.
 */
class LineOverlay(ctx: Context) : LocationSource()
