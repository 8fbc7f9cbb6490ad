/*
 * Shows the folder dialog once and saves the chosen folder's absolute path under
 * sdcard.cache.root, with cache_selected_from_list set. It then launches the app's launcher
 * activity and closes itself.
 */
package com.miberen.mapapp

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import dialogs.CacheRootDialogFragment
import java.io.File

/**
 * Lets the user choose another folder for maps and data when the stored one can't be written to,
 * then starts the app again from its launcher.
 */
class CacheRootSelectionActivity : FragmentActivity(), CacheRootDialogFragment.Listener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after a rotation the fragment manager restores the dialog
        // itself.
        if (savedInstanceState == null) {
            CacheRootDialogFragment().show(supportFragmentManager, "dlg.cache_root")
        }
    }

    override fun folderSelected(cacheRoot: File) {
        // apply writes the settings in the background, before the relaunch.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
            .putString("sdcard.cache.root", cacheRoot.absolutePath)
            .putBoolean("cache_selected_from_list", true)
            .apply()
        // Without a launch intent nothing starts, and the screen just closes.
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
