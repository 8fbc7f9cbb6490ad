/*
 * Inflates the layer-details layout and fills in the name and description of the layer that
 * LayerKeys loads for the id in the arguments.
 */
package com.miberen.mapapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import layers.LayerKeys
import layers.OverlayDao

/**
 * The details of a layer of the layers database (argument "layerId"): its name and description.
 */
class ManageLayerDetailsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_layer_details, container, false)
        val ctx = requireContext()
        // Missing arguments give id 0, which goes to loadLayer like any other id.
        val layerId = arguments?.getLong("layerId") ?: 0L
        // When no layer is found, the text views keep what the layout sets.
        LayerKeys.getInstance(ctx).loadLayer(ctx, OverlayDao.LayerId(layerId))?.let { layer ->
            view.findViewById<TextView>(R.id.tv_layer_name).text = layer.getLabel(ctx)
            view.findViewById<TextView>(R.id.tv_layer_desc).text = layer.getDescription(ctx)
        }
        return view
    }
}
