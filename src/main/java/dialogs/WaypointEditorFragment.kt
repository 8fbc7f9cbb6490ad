/*
 * Asks for a name in an edit field and reports the outcome through the parent fragment manager's
 * fragment result under RESULT_KEY. When "store_with_on_finish_listener" is set, OK first stores
 * the route held by RouteHolder under that name. The stored copy, with its new id, then replaces
 * the held route. Only OK and a custom negative button report a result.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.miberen.mapapp.RouteHolder
import data.RouteRepository
import model.RouteInfo

/**
 * Asks for the name an item is stored under. Arguments: "title", "name.sug" (the suggested name),
 * "bt.neg.txt" (a negative button instead of cancel), "cnclbl", "action" and "xtra" (handed back),
 * "store_with_on_finish_listener" (the route in [RouteHolder] is stored under the name before the
 * result is reported). The result goes to the fragment result listeners of [RESULT_KEY]: "action",
 * "saved", "name", "id" (of the stored route, else -1) and "xtra".
 */
class WaypointEditorFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val a = requireArguments()
        isCancelable = a.getBoolean("cnclbl", true)
        val edit = EditText(requireContext()).apply {
            // A fixed view id lets the framework save and restore the typed text when the dialog
            // is recreated.
            id = android.R.id.edit
            setText(a.getString("name.sug"))
        }
        // OK with a blank field falls back to the suggested name, so "   " becomes the "name.sug"
        // value, or "" when that is also missing.
        val b = AlertDialog.Builder(requireContext())
            .setTitle(a.getString("title"))
            .setView(edit)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish(edit.text.toString().ifBlank { a.getString("name.sug") ?: "" }, true) }
        val neg = a.getString("bt.neg.txt")
        // The default cancel button reports nothing. Only the custom negative button sends a
        // result, with saved false and a null name.
        if (neg != null) b.setNegativeButton(neg) { _, _ -> finish(null, false) } else b.setNegativeButton(android.R.string.cancel, null)
        return b.create()
    }

    private fun finish(name: String?, saved: Boolean) {
        val a = requireArguments()
        var id = -1L
        val route = RouteHolder.getRoute()
        // name is non-null here, because saved is true only on the OK path, which always passes a
        // string.
        if (saved && route != null && a.getBoolean("store_with_on_finish_listener")) {
            val named = RouteInfo(RouteInfo.Info(route.info.getId(), name!!), route.points)
            id = RouteRepository.getInstance(requireContext()).storeRoute(named)
            // The held route is replaced by one carrying the id that storeRoute returned, and the
            // same id is sent in the result.
            RouteHolder.setRoute(RouteInfo(RouteInfo.Info(id, name), route.points))
        }
        parentFragmentManager.setFragmentResult(RESULT_KEY,
            bundleOf("action" to a.getInt("action"), "saved" to saved, "name" to name, "id" to id, "xtra" to a.getBundle("xtra")))
    }

    companion object {
        const val RESULT_KEY = "wp_editor"
    }
}
