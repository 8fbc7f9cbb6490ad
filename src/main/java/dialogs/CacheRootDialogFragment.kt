/*
 * Offers a non-cancelable choice of storage folders. onCreateDialog creates the adapter before it
 * calls startRootSelection, which fills roots and the adapter in the same order. A tapped row
 * index therefore looks up its folder directly in roots.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.miberen.mapapp.R
import util.FileUtils
import java.io.File

/**
 * Offers the folders that can hold the maps and data (the app's folder on each storage volume, else
 * its internal folder) and hands the chosen one to the host activity's [Listener].
 */
class CacheRootDialogFragment : DialogFragment() {

    interface Listener {
        fun folderSelected(cacheRoot: File)
    }

    /**
     * This list runs parallel to the adapter's rows, so the "which" of a click indexes it.
     */
    private val roots = ArrayList<File>()

    private var adapter: ArrayAdapter<String>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A folder must be chosen: there is nothing to go back to.
        isCancelable = false
        adapter = ArrayAdapter(requireContext(), android.R.layout.select_dialog_item)
        startRootSelection()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.cache_root_title)
            .setAdapter(adapter) { _, which -> (activity as? Listener)?.folderSelected(roots[which]) }
            .create()
    }

    /**
     * Lists the writable folders (again, e.g. after the storage permission was granted).
     */
    fun startRootSelection() {
        val ctx = context ?: return
        roots.clear()
        // A volume counts when mkdirs creates its folder or the folder is already writable. Null
        // entries, returned for storage that is not available, are dropped first.
        ctx.getExternalFilesDirs(null).filterNotNull().filterTo(roots) { it.mkdirs() || FileUtils.isWritable(it) }
        // The internal folder is the fallback, so the list is never empty.
        if (roots.isEmpty()) roots.add(ctx.filesDir)
        // Before onCreateDialog runs the adapter is null, and only roots is refilled.
        adapter?.run {
            clear()
            addAll(roots.map { it.absolutePath })
        }
    }
}
