/*
 * Replaces whatever fills android.R.id.content and records the step on the back stack, so Back
 * undoes the replace; commit runs asynchronously.
 */
package util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Shows a full-screen fragment over an activity's content; Back returns to what was there.
 */
object FragmentNavigator {

    fun show(activity: FragmentActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }
}
