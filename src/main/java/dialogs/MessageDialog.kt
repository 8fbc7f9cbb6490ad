/*
 * Builds an alert from its arguments and reports every outcome to a DialogListener, preferring a
 * parent fragment over the activity and tagging each call with the "action" id. A button press
 * gives a positive or negative call followed by onDialogDismissed. A cancel gives
 * onDialogCancelled and then onDialogDismissed.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A message dialog that reports to a [DialogListener] (the parent fragment or the activity).
 * Arguments: "title", "msg", "bt.pos.txt", "bt.neg.txt", "bt.pos.visible" (default true),
 * "action" (the dialog id handed back). The negative button shows only when "bt.neg.txt" is given.
 */
class MessageDialog : DialogFragment() {

    interface DialogListener {
        fun onDialogPositive(dialogId: Int, data: Intent?)

        fun onDialogNegative(dialogId: Int, data: Intent?)

        fun onDialogCancelled(dialogId: Int)

        fun onDialogDismissed(dialogId: Int)
    }

    /**
     * Read afresh on each call; it is -1 when there are no arguments or no "action".
     */
    private val dialogId: Int
        get() = arguments?.getInt("action", -1) ?: -1

    /**
     * Resolved each time it is used, so it follows the current parent fragment and host.
     */
    private val listener: DialogListener?
        get() = (parentFragment as? DialogListener) ?: (activity as? DialogListener)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val a = arguments ?: Bundle()
        val builder = AlertDialog.Builder(requireContext()).setMessage(a.getString("msg"))
        a.getString("title")?.let { builder.setTitle(it) }
        // With "bt.pos.visible" false and no "bt.neg.txt", the dialog has no buttons and closes
        // only by being cancelled.
        if (a.getBoolean("bt.pos.visible", true)) {
            builder.setPositiveButton(a.getString("bt.pos.txt") ?: getString(android.R.string.ok)) { _, _ ->
                listener?.onDialogPositive(dialogId, null)
            }
        }
        a.getString("bt.neg.txt")?.let {
            builder.setNegativeButton(it) { _, _ -> listener?.onDialogNegative(dialogId, null) }
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDialogCancelled(dialogId)
    }

    /**
     * This also runs after onCancel and after either button, so listeners must expect it following
     * every other call.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDialogDismissed(dialogId)
    }
}
