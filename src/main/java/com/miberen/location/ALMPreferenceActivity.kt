/*
 * Hosts a LocationSettingsFragment inside the shared preference activity base class.
 */
package com.miberen.location

import com.miberen.mapapp.prefs.BasePreferenceActivity
import app.location.LocationSettingsFragment

class ALMPreferenceActivity : BasePreferenceActivity(LocationSettingsFragment()) {
}
