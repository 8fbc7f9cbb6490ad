/*
 * Shows the labels of a serialized list of TrackingBinderSelection entries. It hands the tapped
 * entry object itself, not its index, to the hosting activity's Callback together with the "code"
 * given to newInstance. The data passed is always null.
 */
package dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import java.io.Serializable

/**
 * A list to choose one entry from; the choice goes to the host activity's [Callback] with the
 * dialog's result code. Arguments: "title", "code" and "items".
 */
class ListSelectionDialog : DialogFragment() {

    /** An entry of the list, shown by its label. */
    open class TrackingBinderSelection(val label: String) : Serializable

    interface Callback {
        fun onListSelection(resultCode: Int, selected: TrackingBinderSelection, data: Intent?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val a = requireArguments()
        // The list comes back as a raw ArrayList and is cast unchecked. Its entries are
        // TrackingBinderSelection objects because newInstance accepts only those.
        @Suppress("UNCHECKED_CAST")
        val items = BundleCompat.getSerializable(a, "items", ArrayList::class.java) as ArrayList<TrackingBinderSelection>
        return AlertDialog.Builder(requireContext())
            .setTitle(a.getString("title"))
            .setItems(items.map { it.label }.toTypedArray()) { _, i ->
                (activity as? Callback)?.onListSelection(a.getInt("code"), items[i], null)
            }
            .create()
    }

    companion object {
        fun newInstance(title: String, resultCode: Int, items: ArrayList<out TrackingBinderSelection>) = ListSelectionDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putInt("code", resultCode)
                // Subclasses of the entry must stay Serializable, since the whole list travels in
                // the arguments bundle.
                putSerializable("items", items)
            }
        }
    }
}
