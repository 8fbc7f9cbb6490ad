/*
 * Thin wrappers over the activity's supportFragmentManager; showDialogFragment makes the same call
 * as showDialog.
 */
package util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Shows and dismisses an activity's dialog fragments.
 */
object DialogUtils {

    /** Adds the dialog under the tag "dialog". */
    fun showDialog(activity: FragmentActivity, df: DialogFragment) =
        com.miberen.mapapp.DialogHelper.showDialog(activity.supportFragmentManager, df)

    fun showDialogFragment(activity: FragmentActivity, df: DialogFragment) = showDialog(activity, df)

    fun showTaggedDialog(activity: FragmentActivity, df: DialogFragment, tag: String) {
        // Allowing state loss lets the dialog be added even after the activity saved its state,
        // but then it is not restored.
        activity.supportFragmentManager.beginTransaction().add(df, tag).commitAllowingStateLoss()
    }

    /**
     * Dismisses every dialog fragment the activity shows.
     */
    fun dismissAll(activity: FragmentActivity) {
        for (f in activity.supportFragmentManager.fragments) {
            // Only fragments of the activity's own manager are looked at, not nested child
            // fragments.
            if (f is DialogFragment) f.dismissAllowingStateLoss()
        }
    }
}
