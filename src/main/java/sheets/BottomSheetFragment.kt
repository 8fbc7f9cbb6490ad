/*
 * Base of the info sheets: a subclass defines how its item goes into and out of the fragment
 * arguments and how it becomes a title and a detail text. The arguments are the single store of
 * the item. onViewCreated, whether on first creation or after recreation, shows whatever the
 * creator or update last wrote there. update writes first and redraws only when a view exists.
 */
package sheets

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.miberen.mapapp.R
import util.NumberFormatter

/**
 * The sheet at the bottom of the map that tells about one item. A new sheet reads its item from
 * its arguments; one already shown is given the next item of its kind through [update].
 */
abstract class BottomSheetFragment<T> : Fragment() {

    /** The item held in the arguments, or null. */
    protected abstract fun readItem(args: Bundle): T?

    /** Puts the item into the arguments, as [readItem] reads it. */
    protected abstract fun writeItem(args: Bundle, item: T)

    /** The sheet's title and its lines of detail for [item]. */
    protected abstract fun describe(ctx: Context, item: T): Pair<String?, String?>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Nothing is shown when there are no arguments or readItem finds no item in them.
        arguments?.let { readItem(it) }?.let { show(view, it) }
    }

    /** Shows [value] in place of the current item. */
    fun update(ctx: Context, value: T) {
        // The arguments bundle is created on demand so the new item survives a later recreation of
        // the view.
        writeItem(arguments ?: Bundle().also { arguments = it }, value)
        view?.let { show(it, value) }
    }

    private fun show(v: View, item: T) {
        val (title, details) = describe(v.context, item)
        v.findViewById<TextView>(R.id.sheetTitle).text = title
        v.findViewById<TextView>(R.id.sheetDetails).text = details
    }

    /** Told when a sheet of another kind takes this one's place. */
    open fun onReplaced() {}

    /** Takes the sheet off the map. */
    fun hide() {
        // Removal is synchronous, and it is skipped when the fragment is not attached, since it
        // has no fragment manager then.
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitNow()
    }

    protected fun coords(lat: Double, lon: Double) =
        NumberFormatter.formatCoordinate(lat) + ", " + NumberFormatter.formatCoordinate(lon)
}
