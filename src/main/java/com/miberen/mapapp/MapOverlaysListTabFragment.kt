/*
 * Shows the user overlays of the hosting activity's layer set as a checkable list and toggles an
 * overlay's enabled state when its row is tapped. onCreate takes the LayerSet from the activity
 * when the activity is a MapController. onCreateView builds the list and adapter from it, and
 * refreshList rebuilds the adapter after the overlays change. Row labels and check marks are read
 * from the LayerSet and the overlay each time a row is drawn, so notifyDataSetChanged after a
 * toggle redraws them.
 */
package com.miberen.mapapp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import app.map.overlay.LocationSource

import ui.R

class MapOverlaysListTabFragment : BaseListFragment<MapOverlaysListTabFragment.OverlayAdapter>(), AdapterView.OnItemClickListener {

    private var overlayManager: LayerSet? = null
    private lateinit var listView: ListView

    /**
     * listView is lateinit, so calling this before onCreateView has run throws
     * UninitializedPropertyAccessException; without an overlay manager it does nothing.
     */
    fun refreshList() {
        val overlayMgr = overlayManager ?: return
        val adapter = OverlayAdapter(requireContext(), layoutInflater, overlayMgr.getUserOverlays())
        this.adapter = adapter
        listView.adapter = adapter
        // The old adapter's checked positions would not match the new list, so they are cleared.
        listView.clearChoices()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(activity)
        val act = activity as? MapController
        if (act != null) {
            // If the activity is not a MapController, overlayManager stays null and onCreateView
            // returns no view.
            overlayManager = act.getOverlayManager(-1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val overlayMgr = overlayManager ?: return null
        val view = inflater.inflate(R.layout.overlay_list, container, false)

        listView = view.findViewById(android.R.id.list)

        val adapter = OverlayAdapter(requireContext(), inflater, overlayMgr.getUserOverlays())
        this.adapter = adapter

        listView.adapter = this.adapter
        listView.onItemClickListener = this
        listView.emptyView = view.findViewById(android.R.id.empty)

        return view
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
        val adapter = this.adapter
        val item: LocationSource? = adapter?.getItem(pos)

        if (item != null) {
            // Flips the overlay's current state, so an enabled overlay becomes disabled and a
            // disabled one becomes enabled. The refresh then rereads isEnabled for the check mark.
            overlayManager?.setOverlayEnabled(item, !item.isEnabled())
            this.adapter?.notifyDataSetChanged()
        }
    }

    private fun buildLabel(ctx: Context, overlay: LocationSource): String {
        // Returns an empty label when no overlay manager is present.
        return overlayManager?.getOverlayLabel(ctx, overlay) ?: ""
    }

    /**
     * The resource id of -1 is never used, because getView inflates its own row layout instead of
     * relying on the base class.
     */
    inner class OverlayAdapter(ctx: Context, private val inflater: LayoutInflater, overlays: MutableList<LocationSource>) :
            ArrayAdapter<LocationSource>(ctx, -1, overlays) {

        override fun getView(i: Int, contentView: View?, parent: ViewGroup): View {
            val cv: View?
            val holder: ViewHolder

            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (contentView == null) {
                cv = inflater.inflate(ResourceIdsPrimary.overlay_list_item, parent, false)
                holder = ViewHolder()
                holder.checkedTextView = cv.findViewById(android.R.id.text1)
                cv.tag = holder
            } else {
                cv = contentView
                holder = cv.tag as ViewHolder
            }

            getItem(i)?.also { item ->
                with(holder.checkedTextView) {
                    text = buildLabel(context, item)
                    isChecked = item.isEnabled()
                }
            }

            return cv!!
        }
    }

    private class ViewHolder {
        lateinit var checkedTextView: CheckedTextView
    }
}
