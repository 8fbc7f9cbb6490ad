package util

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Writes default values into the default preferences, leaving the values already stored.
 */
object PrefsDefaults {

    /**
     * Stores [value] under the key held by the string resource [keyRes], unless the key has a value.
     */
    fun setBooleanDefault(ctx: Context, keyRes: Int, value: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val key = ctx.getString(keyRes)
        if (!prefs.contains(key)) prefs.edit().putBoolean(key, value).apply()
    }
}
