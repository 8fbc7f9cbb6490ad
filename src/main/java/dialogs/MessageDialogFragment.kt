/*
 * Builds an alert from its arguments and is open so that subclasses can reuse it. Button clicks go
 * to a Listener resolved at click time, the parent fragment first and then the activity. Both
 * buttons hand back the "action" code and the same "returnData" intent, read when the dialog was
 * built. No neutral button is added here.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A message with a positive and an optional negative button. Arguments: "title", "msg" (or the
 * styled "msg_cs"), "bt.pos.txt", "bt.neg.txt", "bt.neg.visible" (default true), "dlg_cnc"
 * (cancelable, default true), "action" (handed back to the [Listener]) and "returnData" (an Intent
 * handed back with the buttons). The listener is the parent fragment or the activity.
 */
open class MessageDialogFragment : DialogFragment() {

    interface Listener {
        fun onPositiveButtonClicked(actionCode: Int, returnData: Intent?)

        fun onNegativeButtonClicked(actionCode: Int, returnData: Intent?)

        fun onDialogCancelled(actionCode: Int)

        fun onNeutralButtonClicked(actionCode: Int) {}
    }

    private val args: Bundle
        get() = arguments ?: Bundle()

    private val action: Int
        get() = args.getInt("action", -1)

    private val listener: Listener?
        get() = (parentFragment as? Listener) ?: (activity as? Listener)

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val a = args
        // A non-cancelable dialog never reaches onCancel, so onDialogCancelled comes only from
        // cancelable ones.
        isCancelable = a.getBoolean("dlg_cnc", true)
        val returnData = a.getParcelable<Intent>("returnData")
        // The styled "msg_cs" takes precedence over "msg" when both are set.
        val builder = AlertDialog.Builder(requireContext())
            .setMessage(a.getCharSequence("msg_cs") ?: a.getString("msg"))
            .setPositiveButton(a.getString("bt.pos.txt") ?: getString(android.R.string.ok)) { _, _ ->
                listener?.onPositiveButtonClicked(action, returnData)
            }
        a.getString("title")?.let { builder.setTitle(it) }
        // Unlike in MessageDialog, the negative button shows by default and is labelled with the
        // platform cancel text when no text is given.
        if (a.getBoolean("bt.neg.visible", true)) {
            builder.setNegativeButton(a.getString("bt.neg.txt") ?: getString(android.R.string.cancel)) { _, _ ->
                listener?.onNegativeButtonClicked(action, returnData)
            }
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDialogCancelled(action)
    }
}
