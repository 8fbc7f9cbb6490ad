/*
 * Shows a two-button alert and reports only to the hosting activity's Callback. The positive
 * button calls onTrackingActivityResult with the "action" code as the request code and no data.
 * The negative button calls onDialogNegative. Every close, including the one after either button,
 * calls onDialogDismissed. onOtherActivityResult is not called from here.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A message with a positive and a negative button that reports to the activity's [Callback].
 * Arguments: "title", "msg", "bt.pos.txt" and "action", the code handed back.
 */
class MsgDialogFragment : DialogFragment() {

    interface Callback {
        fun onDialogNegative(action: Int)

        fun onDialogDismissed(action: Int)

        /** The positive button of a tracking dialog. */
        fun onTrackingActivityResult(requestCode: Int, data: Intent?)

        fun onOtherActivityResult(requestCode: Int, data: Intent?)
    }

    /**
     * This is -1 when the arguments or "action" are missing.
     */
    private val action: Int
        get() = arguments?.getInt("action", -1) ?: -1

    private val callback: Callback?
        get() = activity as? Callback

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val a = arguments ?: Bundle()
        // The negative label is always the platform cancel text; only the positive label comes
        // from the arguments.
        return AlertDialog.Builder(requireContext())
            .setTitle(a.getString("title"))
            .setMessage(a.getString("msg"))
            .setPositiveButton(a.getString("bt.pos.txt") ?: getString(android.R.string.ok)) { _, _ ->
                callback?.onTrackingActivityResult(action, null)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback?.onDialogNegative(action) }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDialogDismissed(action)
    }
}
