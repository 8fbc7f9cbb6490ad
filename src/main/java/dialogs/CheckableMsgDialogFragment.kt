/*
 * Shows a titled message with a check box and, only on OK, stores under "pref_key" whether the
 * message should appear again. Callers check shouldShow with the same key before showing the
 * dialog.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.miberen.mapapp.R

/**
 * A message with a "don't show again" check box. Arguments: "title", "msg_cs", "res.cb.state"
 * (the box's first state) and "pref_key", the preference that [shouldShow] reads; OK with the box
 * checked sets it to false.
 */
class CheckableMsgDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val a = requireArguments()
        // The box starts checked only when "res.cb.state" is true; a missing value counts as
        // unchecked.
        val box = CheckBox(requireContext()).apply {
            setText(R.string.dont_show_again)
            isChecked = a.getBoolean("res.cb.state")
        }
        // The stored value is the inverse of the box, so a checked box stores false. Closing the
        // dialog without OK writes nothing and keeps the old value.
        return AlertDialog.Builder(requireContext())
            .setTitle(a.getString("title"))
            .setMessage(a.getCharSequence("msg_cs"))
            .setView(box)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    .putBoolean(a.getString("pref_key"), !box.isChecked).apply()
            }
            .create()
    }

    /**
     * shouldShow defaults to true, so a key that was never written still shows the dialog.
     */
    companion object {
        /** Whether the dialog of the preference [key] is still to be shown. */
        fun shouldShow(ctx: Context, key: String): Boolean =
            PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, true)
    }
}
