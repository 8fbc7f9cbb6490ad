/*
 * Hosts one settings fragment as the activity's whole content, replacing android.R.id.content
 * after BaseLayoutActivity's onCreate. The fragment instance is given at construction, so each
 * subclass decides what fills the screen.
 */
package com.miberen.mapapp.prefs

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.miberen.mapapp.BaseLayoutActivity

/**
 * Shows the given settings fragment as the whole screen, with the up button of BaseLayoutActivity.
 */
open class BasePreferenceActivity(private val fragment: Fragment) : BaseLayoutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
