package app.map.overlay

import android.content.Context

/**
 * The surface-image overlay. Nothing in the app hands it an image, so it draws nothing.
 */
class SurfaceOverlay(ctx: Context) : LocationSource()
