package util

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager

/**
 * The app theme chosen under the preference "app_theme": "light", "dark" or "system". No stored
 * choice means no custom theme, and the app stays in day mode.
 */
object ThemeSettings {

    fun isCustomTheme(ctx: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(ctx).getString("app_theme", null) != null

    /**
     * Sets the night mode that the stored theme names.
     */
    fun applyTheme(prefs: SharedPreferences) {
        AppCompatDelegate.setDefaultNightMode(
            when (prefs.getString("app_theme", null)) {
                "dark" -> AppCompatDelegate.MODE_NIGHT_YES
                "system" -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                else -> AppCompatDelegate.MODE_NIGHT_NO
            }
        )
    }
}
