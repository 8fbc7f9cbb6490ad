package layers

import android.content.Context
import app.map.overlay.LocationSource

/**
 * The auxiliary overlay. Nothing in the app gives it content, so it draws nothing.
 */
class AuxiliaryOverlay(ctx: Context) : LocationSource()
