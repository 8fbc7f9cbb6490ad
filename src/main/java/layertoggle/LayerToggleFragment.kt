/*
 * Builds one flat list from the layers database, a heading row before the base layers and another
 * before the overlays, and checks each row by comparing its id with the host map's current layer.
 * Taps call the host activity, then the adapter is refreshed so the checkmarks follow the new
 * state. Checks and taps only have effect when the host is a BaseMapActivity.
 */
package layertoggle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.miberen.mapapp.BaseMapActivity
import com.miberen.mapapp.R
import layers.LayerKeys

/**
 * The layer toggle panel of the main map: the base layers and the overlays of the layers database,
 * the shown ones checked. A tap on a base layer shows it on the map; a tap on an overlay shows it
 * over the map, or takes it off when it is shown.
 */
class LayerToggleFragment : Fragment(), AdapterView.OnItemClickListener {

    /** A row: a heading (no entry) or a layer. */
    private class Row(val text: String, val entry: LayerKeys.LayerEntry?, val overlay: Boolean) {
        /**
         * ArrayAdapter shows each row through toString.
         */
        override fun toString() = text
    }

    private lateinit var list: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = inflater.inflate(R.layout.frag_layer_toggle, container, false) as ListView
        val layers = LayerKeys.getInstance(requireContext())
        val rows = ArrayList<Row>()
        rows.add(Row(getString(R.string.layer_toggle_base_layers), null, false))
        // Extended built-in overlays are left out; all visible base layers are listed.
        layers.listLayers(false, false).forEach { rows.add(Row(it.label, it, false)) }
        rows.add(Row(getString(R.string.layer_toggle_overlays), null, true))
        layers.listLayers(false, true).forEach { rows.add(Row(it.label, it, true)) }
        list.adapter = object : ArrayAdapter<Row>(requireContext(), android.R.layout.simple_list_item_checked, rows) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent) as CheckedTextView
                val row = rows[position]
                // The checked state is recomputed from the map on each bind, not stored in the
                // row.
                v.isChecked = row.entry != null && row.entry.id == shownId(row.overlay)
                // Headings hide the checkmark through alpha; layer rows set it back to full
                // because row views are recycled.
                v.checkMarkDrawable?.alpha = if (row.entry == null) 0 else 255
                return v
            }

            // Disabled heading rows take no clicks.
            override fun isEnabled(position: Int) = rows[position].entry != null
        }
        list.onItemClickListener = this
        return list
    }

    /** The id of the layer shown as the base layer or as the overlay, or -1. */
    private fun shownId(overlay: Boolean): Long {
        // -1 matches no row, since AUTOINCREMENT ids start at 1; it covers another host activity
        // or no layer being set.
        val map = (activity as? BaseMapActivity)?.mapView ?: return -1L
        return (if (overlay) map.tiledOverlay else map.tiledMapLayer)?.getId() ?: -1L
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val host = activity as? BaseMapActivity ?: return
        @Suppress("UNCHECKED_CAST")
        val row = (parent.adapter as ArrayAdapter<Row>).getItem(position) ?: return
        val entry = row.entry ?: return
        when {
            // A base layer is set even when it is already shown; an overlay tap toggles, passing
            // null to take the shown overlay off.
            !row.overlay -> host.setBaseLayer(entry, -1)
            entry.id == shownId(true) -> host.setTiledOverlayFromLayerInfo(null, -1)
            else -> host.setTiledOverlayFromLayerInfo(entry, -1)
        }
        (list.adapter as ArrayAdapter<*>).notifyDataSetChanged()
    }

    /** Closes the panel. */
    fun closeDrawer() {
        // commitAllowingStateLoss still removes the panel after the host has saved its state,
        // where commit would throw.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
