/*
 * Reads the boolean "cb_extended_overlays" from the default shared preferences, giving false when
 * it was never set.
 */
package util

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Whether the layer lists offer every overlay, not only the basic ones and the user's (setting
 * "cb_extended_overlays", off unless set).
 */
object ExtendedOverlays {

    fun isEnabled(ctx: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("cb_extended_overlays", false)
}
