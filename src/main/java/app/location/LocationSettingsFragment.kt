/*
 * Inflates the location preferences from XML, then passes the screen to the base fragment's
 * initPreferenceScreen.
 */
package app.location

import prefs.BasePreferenceFragment
import android.os.Bundle

/**
 * Location settings fragment.
 */
class LocationSettingsFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(XmlResources.locationPreferences)
        initPreferenceScreen(preferenceScreen)
    }
}
