/*
 * Shows an expandable list of base-layer and overlay groups for the compare-maps screen, builds it
 * off the main thread on each resume, and passes a tapped entry to the hosting
 * CompareMapsActivity. The mode argument picks the slot. Mode 0 calls showBaseLayer and marks the
 * current tiledMapLayer as checked. Mode 1 keeps only layers whose EPSG code matches the map
 * view's CRS, calls showCompareLayer and marks tiledOverlay. findFlatPosition turns a layer id
 * into the list row used for single-choice checking.
 */
package com.miberen.mapapp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import layers.LayerKeys
import util.ActivityUtils
import util.ExtendedOverlays

class CompareLayersFragment : Fragment() {

    /**
     * Read from the "mode" argument in onCreate and 0 when absent; any value other than 0 or 1
     * builds an unfiltered list whose clicks trigger no show call.
     */
    private var mode: Int = 0

    private lateinit var progressView: View
    private lateinit var listView: ExpandableListView

    private fun buildAdapter(ctx: Context, inflater: LayoutInflater, hiddenLayerId: Long): LayerAdapter {
        val layerKeys = LayerKeys.getInstance(ctx)
        val extendedOverlaysEnabled = ExtendedOverlays.isEnabled(ctx)
        val groupLabels = ArrayList<String>()
        val groups = ArrayList<List<LayerKeys.LayerEntry>>()
        val activity = activity as CompareMapsActivity

        // Falls back to EPSG 3857 when the map view has no tiled map layer; the value only matters
        // for the mode 1 filters below.
        val mapViewCRS = activity.mapView.tiledMapLayer?.getCrs() ?: 3857

        var baseLayers: List<LayerKeys.LayerEntry> = layerKeys.listLayers(extendedOverlaysEnabled, false)
        if (mode == 1) {
            baseLayers = baseLayers.filter { it.getEpsgCode() == mapViewCRS }
        }
        // The emptiness test runs before the hidden layer is removed, so a group whose only entry
        // is the hidden layer still gets its label.
        if (baseLayers.isNotEmpty()) {
            groupLabels.add(getString(ResourceIdsSecondary.base_layers))
            groups.add(baseLayers.filter { it.getId() != hiddenLayerId })
        }

        var overlayLayers: List<LayerKeys.LayerEntry> = layerKeys.listLayers(extendedOverlaysEnabled, true)
        if (mode == 1) {
            overlayLayers = overlayLayers.filter { it.getEpsgCode() == mapViewCRS }
        }
        if (overlayLayers.isNotEmpty()) {
            groupLabels.add(getString(ResourceIdsSecondary.overlays))
            groups.add(overlayLayers.filter { it.getId() != hiddenLayerId })
        }

        // Labels and groups stay index-aligned because each pair is added inside the same branch.
        val data = GroupedItems(groupLabels, groups)
        return LayerAdapter(ctx, inflater, data, true)
    }

    /**
     * Returns the row index ExpandableListView uses, counting one row per group header and one per
     * child of expanded groups only, or -1 for a null or unmatched id. Example: two expanded
     * groups of three children, looking for group 1 child 0: group 0's header and children bring
     * the count to 4, group 1's header makes 5, and the match returns 5.
     */
    private fun findFlatPosition(adapter: LayerAdapter, layerId: Long?): Int {
        if (layerId == null) {
            return -1
        }

        var flatPosition = 0

        val groups = adapter.groupCount

        for (g in 0 until groups) {
            // The header row is counted before its children, so a matching child returns the row
            // just after its header.
            flatPosition++

            if (listView.isGroupExpanded(g)) {
                val children = adapter.getChildrenCount(g)
                for (c in 0 until children) {
                    if (adapter.getChild(g, c).getId() == layerId) return flatPosition
                    flatPosition++
                }
            }
        }

        return -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mode = it.getInt("mode", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(ResourceIdsPrimary.frag_compare_layers, container, false)
        listView = v.findViewById<ExpandableListView>(android.R.id.list).apply {
            // Single choice makes each setItemChecked call clear the previously checked row.
            choiceMode = AbsListView.CHOICE_MODE_SINGLE
            emptyView = v.findViewById(android.R.id.empty)
        }
        progressView = v.findViewById(ViewIds.progress)
        return v
    }

    override fun onResume() {
        super.onResume()

        // This scope is not tied to the fragment's lifecycle, which is why the activity is checked
        // again after the background work.
        CoroutineScope(Dispatchers.Main).launch {
            val activity = activity as CompareMapsActivity

            val mapView = activity.mapView
            // the layer shown in the other slot is left out of the list
            val id = (if (mode == 0) mapView.tiledOverlay else mapView.tiledMapLayer)?.getId() ?: -1L

            // The adapter is built on the IO dispatcher and is null when the activity is no longer
            // usable.
            val adapter: LayerAdapter? = withContext(Dispatchers.IO) {
                val ctx = requireContext()
                val inflater = LayoutInflater.from(ctx)

                if (ActivityUtils.isUsable(this@CompareLayersFragment.activity)) {
                    buildAdapter(
                        ctx = ctx,
                        inflater = inflater,
                        hiddenLayerId = id
                    )
                } else {
                    null
                }
            }

            val currentActivity = this@CompareLayersFragment.activity
            // An empty or null adapter leaves the progress view showing and no adapter set.
            if (currentActivity != null && adapter != null && !adapter.isEmpty && ActivityUtils.isUsable(currentActivity)) {
                progressView.visibility = View.GONE
                listView.setAdapter(adapter)
                // Groups are expanded before the checked row is looked up, because
                // findFlatPosition skips children of collapsed groups.
                for (i in 0 until adapter.groupCount) {
                    listView.expandGroup(i)
                }

                // The layer already in this fragment's own slot is the one marked checked.
                val currentMapId = (if (mode == 0) mapView.tiledMapLayer else mapView.tiledOverlay)?.getId() ?: -1L

                if (currentMapId != -1L) {
                    findFlatPosition(adapter, currentMapId).takeIf { it != -1 }?.let { listView.setItemChecked(it, true) }
                }
                listView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
                    val selectedLayer = adapter.getChild(groupPosition, childPosition)

                    when (mode) {
                        0 -> (this@CompareLayersFragment.activity as CompareMapsActivity).showBaseLayer(selectedLayer)
                        1 -> (this@CompareLayersFragment.activity as CompareMapsActivity).showCompareLayer(selectedLayer)
                    }
                    // The flat row is recomputed from the id because setItemChecked takes flat
                    // positions, not group and child indexes.
                    val flatPos = findFlatPosition(adapter, selectedLayer.getId())

                    listView.setItemChecked(flatPos, true)
                    // Returning true marks the click as handled.
                    true
                }
            }
        }
    }
}
