package util

import android.content.Context

/**
 * Sizes of the screen the app shows on.
 */
object ScreenInfo {

    /** The current screen width in density-independent pixels. */
    fun widthDp(ctx: Context): Float = ctx.resources.configuration.screenWidthDp.toFloat()
}
