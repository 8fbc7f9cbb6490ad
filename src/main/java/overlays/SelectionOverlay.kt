package overlays

import android.content.Context
import app.map.overlay.LocationSource

/**
 * The selection overlay. Nothing in the app hands it a selection, so it draws nothing.
 */
class SelectionOverlay(ctx: Context) : LocationSource()
