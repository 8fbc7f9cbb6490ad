package util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.miberen.mapapp.DialogHelper

/**
 * Shows and dismisses an activity's dialog fragments.
 */
object DialogUtils {

    fun showDialog(activity: FragmentActivity, df: DialogFragment) =
        DialogHelper.showDialog(activity.supportFragmentManager, df)

    fun showDialogFragment(activity: FragmentActivity, df: DialogFragment) = showDialog(activity, df)

    fun showTaggedDialog(activity: FragmentActivity, df: DialogFragment, tag: String) {
        activity.supportFragmentManager.beginTransaction().add(df, tag).commitAllowingStateLoss()
    }

    /**
     * Dismisses every dialog fragment the activity shows.
     */
    fun dismissAll(activity: FragmentActivity) {
        for (f in activity.supportFragmentManager.fragments) {
            if (f is DialogFragment) f.dismissAllowingStateLoss()
        }
    }
}
