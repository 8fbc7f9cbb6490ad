/*
 * Keeps the coordinate format and coordinate reference list preferences consistent with each
 * other. bind stores the two preferences and registers this object as their change listener. It
 * also disables the format preference when CoordinateProjector does not support the stored
 * reference. Each later change of either preference goes through onPreferenceChange to
 * applyCoordChange, which reads the other preference's stored value through PrefCallbacks. When
 * the pair is not allowed, applyCoordChange hands both values to setCoordValue and the change is
 * rejected. bind must run first, since callbacks stays null until then; the locale, removal and
 * mismatch-dialog methods are separate helpers for a preference fragment.
 */
package com.miberen.mapapp

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import com.jakewharton.processphoenix.ProcessPhoenix
import dialogs.MessageDialog

/**
 * Handler that takes care of the coordinate preferences handling.
 *
 */
class CoordPrefsHandler(ctx: Context) : Preference.OnPreferenceChangeListener {

    /**
     * Application context taken from ctx; used only to look up the summary hint string.
     */
    private val appContext = ctx.applicationContext
    /**
     * Set by bind; applyCoordChange enables or disables it and rewrites its summary when the
     * reference changes without a conflict.
     */
    private var formatPref: Preference? = null
    private var refPref: Preference? = null

    /**
     * Null until bind gets two non-null preferences; while null, applyCoordChange reads no stored
     * values and never calls setCoordValue.
     */
    private var callbacks: PrefCallbacks? = null

    /**
     * Supplied by the owner of the preference screen: the stored preferences, a lookup of list
     * preferences by key, and the receiver of a rejected format/reference pair.
     */
    interface PrefCallbacks {
        fun getPreferences(): SharedPreferences?
        fun findListPreference(key: CharSequence): Preference?
        fun setCoordValue(pref: ListPreference, value: String, otherKey: String, otherValue: String?)
    }


    /**
     * Handles changes of the coordinate preferences.
     *
     * Returns true if the combination of coordinate format and reference does not match.
     */
    private fun applyCoordChange(preference: Preference, newValueO: Any?): Boolean {
        // The other preference is read from storage because the new value of this one is not saved
        // yet. Example: choosing reference "epsg:27700" while the stored format is
        // "pref_def_coords_utm" passes the srid check and matches the UTM case, so setCoordValue
        // is called and true is returned, rejecting the change.
        val sp = callbacks?.getPreferences()
        val key = preference.key
        val pjct = CoordinateProjector.getInstance()
        var handled = false

        if ("pref_def_coord_ref" == key) {
            val valid = newValueO is String
            if (valid) {
                val newValue = newValueO as String
                val srid = ActivityHelper.fromEpsgString(newValue)
                // && binds tighter than ||, so a reference conflicts with the three grid formats
                // when its srid is supported and not 4326, or when it is 27700 whether supported
                // or not.
                if (srid != 4326 && pjct.isSupported(srid) || srid == 27700) {
                    // If sp is null, coordFmt is null, no case matches and the change is accepted.
                    val coordFmt = sp?.getString("pref_def_coord_format", "pref_def_coords_latlon")
                    when (coordFmt) {
                        "pref_def_coords_mgrs", "pref_def_coords_nztm", "pref_def_coords_utm" -> {
                            val listPref = preference as ListPreference
                            callbacks?.setCoordValue(listPref, newValue, "pref_def_coord_format", coordFmt)
                            return true
                        }
                    }
                }
            }

            // Reached only when the new reference does not conflict: an srid that
            // CoordinateProjector does not support disables the format preference with a hint,
            // otherwise it is re-enabled showing its current entry.
            val fmtPref = formatPref
            if (fmtPref != null && valid) {
                if (!pjct.isSupported(ActivityHelper.fromEpsgString(newValueO as String))) {
                    fmtPref.isEnabled = false
                    fmtPref.summary = appContext.getString(R.string.hint_out_of_available_local_maps)
                } else {
                    fmtPref.isEnabled = true
                    // The cast assumes the format preference passed to bind is a ListPreference.
                    fmtPref.summary = (fmtPref as ListPreference).entry
                }
            }

        } else if ("pref_def_coord_format" == key) {
            if (newValueO is String) {
                when (newValueO) {
                    "pref_def_coords_mgrs", "pref_def_coords_nztm", "pref_def_coords_utm" -> {
                        // Mirrors the reference branch: a grid format is rejected when the stored
                        // reference passes the same srid test; the default "epsg:4326" fails it.
                        // Any other format leaves handled false and is accepted.
                        val crs = sp?.getString("pref_def_coord_ref", "epsg:4326")

                        if (crs != null) {
                            val srid = ActivityHelper.fromEpsgString(crs)
                            val validCoordRef = (srid != 4326 && pjct.isSupported(srid) || srid == 27700)

                            if (validCoordRef) {
                                callbacks?.setCoordValue(preference as ListPreference, newValueO, "pref_def_coord_ref", crs)
                                handled = true
                            }
                        }
                    }
                }
            }
        }
        // True only when setCoordValue was called for a conflicting pair.
        return handled
    }

    /**
     * Show a Dialog asking the user if the app should be restarted.
     *
     * @param ctx [Context]
     */
    private fun showRestartDialog(ctx: Context) {
        // The positive button restarts the whole process through ProcessPhoenix; the negative one
        // only closes the dialog.
        val builder = AlertDialog.Builder(ctx)
        builder.setMessage(R.string.locale_settings_restart_required)
        builder.setPositiveButton(R.string.restart_now) { _, _ ->
            ProcessPhoenix.triggerRebirth(ctx)
        }
        builder.setNegativeButton(android.R.string.ok, null)
        builder.create().show()
    }

    /**
     * The preference for locale changed.
     *
     * @param ctx [Context]
     */
    fun onLocaleKeyChanged(ctx: Context, key: String) {
        // Any other key is ignored.
        if ("cb_custom_locale" == key) {
            showRestartDialog(ctx)
        }
    }

    /**
     * Bind to the 'change' event of the coordinate format and the epsg preferences.
     *
     * @param formatPref The format [Preference]
     * @param refPref The epsg [Preference]
     */
    fun bind(formatPref: Preference?, refPref: Preference?, cb: PrefCallbacks) {
        // Both fields are stored even when one is null, but the listeners and callbacks are set
        // only when both are present.
        this.formatPref = formatPref
        this.refPref = refPref
        if (formatPref == null || refPref == null) return

        formatPref.onPreferenceChangeListener = this
        refPref.onPreferenceChangeListener = this

        this.callbacks = cb
        val sp = cb.getPreferences()
        // With no stored reference, the format preference keeps its enabled state.
        val epsgCode = sp?.getString(refPref.key, null) ?: return

        val srid = ActivityHelper.fromEpsgString(epsgCode)
        if (!CoordinateProjector.getInstance().isSupported(srid)) {
            formatPref.isEnabled = false
            formatPref.summary = appContext.getString(R.string.hint_out_of_available_local_maps)
        }
    }

    /**
     * Helper method to remove a particular [Preference] from the screen hierarchy.
     */
    fun removePreference(preferenceFragment: PreferenceFragmentCompat, rootPreference: String, keyToRemove: String) {
        // Does nothing if either the preference or the group is not found.
        val pref = preferenceFragment.findPreference<Preference>(keyToRemove) ?: return
        val category = preferenceFragment.findPreference<PreferenceGroup>(rootPreference) ?: return
        category.removePreference(pref)
    }

    /**
     * Shows a [MessageDialog] if the selected coordinate format does not match the selected EPSG code.
     *
     * @param pfrg [PreferenceFragmentCompat]
     * @param listPreference [ListPreference]
     * @param newValue [String]
     *
     */
    fun showMismatchDialog(pfrg: PreferenceFragmentCompat, listPreference: ListPreference, newValue: String, otherPrefKey: String, otherVal: String) {
        // findIndexOfValue returns -1 for an unknown value; together with the size checks below,
        // this keeps both array reads in range.
        val formatIndex = listPreference.findIndexOfValue(newValue)
        val formatEntries = listPreference.entries

        // With callbacks null or no such list preference, refIndex stays -1 and no dialog is
        // shown.
        val otherPref = callbacks?.findListPreference(otherPrefKey) as ListPreference?

        val refEntries = otherPref?.entries
        val refIndex = if (otherPref == null) -1 else otherPref.findIndexOfValue(otherVal)

        if (formatEntries != null && formatIndex >= 0 && formatIndex < formatEntries.size && refEntries != null && refIndex >= 0 && refIndex < refEntries.size) {
            // The entry of listPreference fills the first placeholder and the other preference's
            // entry fills the second, so their order follows what the caller passes.
            val text = pfrg.getString(R.string.msg_coord_pref_mismatch, formatEntries[formatIndex], refEntries[refIndex])

            val dlg = MessageDialog()
            val b = Bundle()
            // The text goes under "msg" with false under "bt.pos.visible", and the dialog is shown
            // on the fragment's parent FragmentManager with tag "dlg".
            b.putString("msg", text)
            b.putBoolean("bt.pos.visible", false)
            dlg.arguments = b
            dlg.show(pfrg.parentFragmentManager, "dlg")
        }
    }

    /**
     * Returning false makes the androidx preference keep its old value, so a conflicting pair is
     * not saved.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        return !applyCoordChange(preference, newValue)
    }
}
