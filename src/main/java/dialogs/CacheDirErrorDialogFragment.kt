/*
 * Builds a non-cancelable error alert that names the folder stored under "sdcard.cache.root". Each
 * of its two buttons goes to the host activity's MessageDialogFragment.Listener with the "action"
 * argument, and no return data is passed.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.miberen.mapapp.R

/**
 * Tells that the folder for maps and data ("sdcard.cache.root") can't be written to. Arguments:
 * "action", "bt.pos.txt", "bt.neg.txt"; the buttons go to the host activity's
 * [MessageDialogFragment.Listener] with the action.
 */
class CacheDirErrorDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The user must pick one of the two buttons, because back and taps outside the dialog do
        // nothing.
        isCancelable = false
        val args = requireArguments()
        // A missing "action" argument is reported as -1.
        val action = args.getInt("action", -1)
        // If the activity does not implement the listener, both buttons only close the dialog.
        val listener = activity as? MessageDialogFragment.Listener
        val root = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sdcard.cache.root", "")
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.error_title)
            .setMessage(getString(R.string.cache_dir_error, root))
            .setPositiveButton(args.getString("bt.pos.txt")) { _, _ -> listener?.onPositiveButtonClicked(action, null) }
            .setNegativeButton(args.getString("bt.neg.txt")) { _, _ -> listener?.onNegativeButtonClicked(action, null) }
            .create()
    }
}
