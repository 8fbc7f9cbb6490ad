/*
 * Lets subclasses make every list preference on a settings screen show its selected entry as its
 * summary.
 */
package prefs

import androidx.preference.ListPreference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

/**
 * Base of the settings fragments.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {

    /**
     * Lets each list preference of the screen show its chosen entry as summary.
     */
    fun initPreferenceScreen(screen: PreferenceScreen) = showChoices(screen)

    private fun showChoices(group: PreferenceGroup) {
        // Nested groups such as categories are walked recursively, so list preferences at any
        // depth are covered; other preference types are left alone.
        for (i in 0 until group.preferenceCount) {
            when (val pref = group.getPreference(i)) {
                is ListPreference -> pref.summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                is PreferenceGroup -> showChoices(pref)
            }
        }
    }
}
