/*
 * Shows a layer in a small map view with optional zoom buttons. The views are found in
 * onCreateView, and showPreview must come after it because it sets up those views. showPreview
 * hands this fragment to the map as its callback, so zoom changes reach the buttons' level label.
 * The map is released when the view is destroyed.
 */
package com.miberen.mapapp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.miberen.mapapp.ui.SMZoomControls

/**
 * A small map that previews a layer, e.g. a tile folder before it is saved as a layer.
 */
class TileMapPreviewFragment : Fragment(), TileMapViewCallback {

    /**
     * The layer and where to show it; the flags turn on the zoom buttons, the zoom animation and
     * turning the map with two fingers.
     */
    class PreviewConfig(val layer: TiledMapLayer, val lat: Double, val lon: Double, val zoom: Int,
                        val zoomControls: Boolean, val zoomAnimation: Boolean, val rotate: Boolean)

    private lateinit var mapView: ScreenTileMapView2
    private lateinit var zoomCtrls: SMZoomControls

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_tile_map_preview, container, false)
        mapView = view.findViewById(R.id.previewMapView)
        zoomCtrls = view.findViewById(R.id.previewZoomCtrls)
        // The buttons zoom the map. Taps and long presses on the level label do nothing, and
        // returning false leaves the long press unconsumed.
        zoomCtrls.setOnZoomClickListener(object : SMZoomControls.ZoomListener {
            override fun onZoomIn() {
                mapView.zoomIn(null)
            }

            override fun onZoomOut() {
                mapView.zoomOut(null)
            }

            override fun onZoomLabelClicked() {}

            override fun onZoomLabelLongClicked() = false
        })
        return view
    }

    /** Shows [config]'s layer around its position. */
    fun showPreview(ctx: Context, config: PreviewConfig) {
        // GONE rather than INVISIBLE, so hidden buttons take no room.
        zoomCtrls.visibility = if (config.zoomControls) View.VISIBLE else View.GONE
        mapView.setShowZoomAnimation(config.zoomAnimation)
        mapView.setPinchRotate(8, config.rotate)
        mapView.initMap(ctx, ActivityHelper.getRootDir(ctx), config.layer, this, config.lat, config.lon, config.zoom)
    }

    override fun onZoomChanged(zoomLevel: Int) {
        zoomCtrls.setZoomLevel(zoomLevel)
    }

    override fun onDestroyView() {
        // Released before the base call, while the view still exists.
        mapView.release()
        super.onDestroyView()
    }
}
