/*
 * Shows a tile map with a touch-driven range overlay and hands the chosen bounding box back to the
 * fragment that opened the dialog. onCreate reads the request key from the "reqKey" argument.
 * onCreateView binds the views and the zoom buttons. onActivityCreated prepares the tile source,
 * and once it is ready it initialises the map, whose onMapReady callback creates the overlay and
 * adds it. The checkbox switches both the overlay's visibility and the Set button; Set posts the
 * overlay's box as a fragment result under the request key and always dismisses the dialog.
 */
package com.miberen.mapapp

import dialogs.BaseDialogFragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import app.map.overlay.RangeOverlay

import com.miberen.mapapp.ui.SMZoomControls

import projection.Projection

import util.ActivityUtils

/**
 * Map picker implementation using a map to let the user pick a bounding box.
 *
 */
class BBoxPickerDialog : BaseDialogFragment() {

    /**
     * Callbacks the map view raises after initMap; most are no-ops here, and the overlay only
     * comes into being in onMapReady, so it stays null until the map has reported that it is
     * ready.
     */
    private val mapListener = object : TileMapViewCallback {
        override fun onScaleChanged(scale: Float) {}
        override fun onMapReady(tileMapView: ScreenTileMapView2) {
            // Built here rather than in onCreateView because it is added to the map view, which
            // can only accept overlays once initMap has completed and the map is ready.
            overlay = RangeOverlay(
                resources.getDimensionPixelSize(Dimens.overlay_handle_size),
                0x66000000.toInt(), 0xFF3333CC.toInt(),
                resources.getDimension(Dimens.overlay_stroke_width)
            )
            // The box shows only while the checkbox is checked.
            overlay!!.setVisible(cbShowBBoxOverlay.isChecked)
            mapView.addOverlay(overlay!!)
            mapReady = true
        }

        override fun onZoomChanged(zoomLevel: Int) {
            // Keeps the zoom buttons in step when the zoom changes through map gestures as well as
            // through the buttons.
            updateZoomControls(zoomLevel)
        }

        override fun onMapTouch(event: MotionEvent): Boolean {
            // Touches go to the overlay only while it is visible (and once the map is ready);
            // returning false leaves the event unconsumed.
            val o = overlay ?: return false
            if (o.isVisible()) {
                return o.onTouchEvent(event, mapView)
            }
            return false
        }

        override fun onProjectionChanged(newProjection: Projection) {}

        override fun onSingleTapConfirmed(event: MotionEvent): Boolean = false

        override fun onBearingChanged(bearing: Float) {}

        override fun onRotate(degrees: Float, radians: Float): Boolean = false

        override fun onLongPress(event: MotionEvent) {}
    }

    /**
     * Assigned in onCreateView; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapView: ScreenTileMapView2
    private lateinit var zoomCtrls: SMZoomControls
    private lateinit var tvText: TextView
    private lateinit var progressContainer: View
    private lateinit var cbShowBBoxOverlay: CheckBox
    private lateinit var btSet: Button

    private var mapReady = false

    /**
     * Null until onMapReady; each use either follows that assignment or checks for null first.
     */
    private var overlay: RangeOverlay? = null

    /**
     * If it is null, pressing Set closes the dialog without posting any result.
     */
    private var resultKey: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val ctx = requireContext()
        val rootDir = ActivityHelper.getRootDir(ctx)

        // The callback below decides what happens once the tile source has been prepared or has
        // failed.
        val mapTC = AtlTileCacheInfo.AtlOSMMapnikTileCacheInfo()
        mapTC.prepare(ctx, object : TiledMapLayer.TileCallback {
            override fun onReady(layer: TiledMapLayer, msgHeader: String?) {
                val act = activity
                // The map is only initialised while ActivityUtils.isActive reports the fragment's
                // activity as active; the progress view is hidden either way.
                if (act != null && ActivityUtils.isActive(act)) {
                    mapView.initMap(act, rootDir, layer, mapListener, 1.0, 1.0, 2)
                }
                progressContainer.visibility = View.GONE
            }

            override fun onError(layer: TiledMapLayer, errCode: TiledMapLayer.TileCallback.ErrorCode, msgHeader: String?) {
                progressContainer.visibility = View.GONE
                // On this path the map is never initialised, so no overlay exists and Set
                // dismisses without a result.
                tvText.text = msgHeader
                tvText.visibility = View.VISIBLE
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must put this key in the arguments under "reqKey"; onOkClicked posts the box
        // under it.
        resultKey = arguments?.getString("reqKey")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before the dialog's content is set, which is why this
        // happens straight after the dialog is created.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(ResourceIdsPrimary.dlg_bbox_picker, container, false)
        mapView = view.findViewById(ViewIds.mapview)
        mapView.setShowZoomAnimation(false)

        zoomCtrls = view.findViewById(ViewIds.zoom_ctrls)
        tvText = view.findViewById(ViewIds.tv_text)
        progressContainer = view.findViewById(ViewIds.progress_container)

        btSet = view.findViewById(ViewIds.bt_set)
        btSet.setOnClickListener { onOkClicked(it) }

        cbShowBBoxOverlay = view.findViewById(ViewIds.cb_show_bbox_overlay)
        cbShowBBoxOverlay.setOnCheckedChangeListener { cb, checked -> onOverlayToggled(cb, checked) }

        zoomCtrls.setOnZoomClickListener(object : SMZoomControls.ZoomListener {
            override fun onZoomLabelClicked() {}

            override fun onZoomIn() {
                // The controls are refreshed only when zoomIn reports true, so a press at the zoom
                // limit leaves them unchanged.
                if (mapView.zoomIn(null)) {
                    updateZoomControls(mapView.zoomLevel)
                }
            }

            override fun onZoomLabelLongClicked(): Boolean {
                return false
            }

            override fun onZoomOut() {
                if (mapView.zoomOut(null)) {
                    updateZoomControls(mapView.zoomLevel)
                }
            }
        })

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs each time the view is torn down; onCreateView assigns a fresh mapView, so the
        // released one is not reused.
        mapView.stopRendering()
        mapView.release()
    }

    private fun onOkClicked(v: View) {
        // A result is posted only when the overlay exists, returns a box and a key was given; e.g.
        // with a null key the box is dropped, but the dialog still closes.
        overlay?.getBBox()?.let { bbox ->
            resultKey?.let { rk ->
                val bundle = Bundle()
                bundle.putParcelable("bbox", bbox)
                parentFragmentManager.setFragmentResult(rk, bundle)
            }
        }

        dismiss()
    }

    private fun onOverlayToggled(buttonView: CompoundButton, isChecked: Boolean) {
        // The Set button's state follows the checkbox; before the map is ready the overlay is null
        // and only the button changes, and redraw makes a visibility change show at once.
        btSet.isEnabled = isChecked
        overlay?.let {
            it.setVisible(isChecked)
        }
        mapView.redraw()
    }

    private fun updateZoomControls(zl: Int) {
        // Before initMap there is no layer and the controls are left as they are; with a max of 18
        // and a min of 0, zl 18 disables zoom-in and keeps zoom-out enabled.
        val tml = mapView.tiledMapLayer ?: return
        zoomCtrls.setIsZoomInEnabled(zl < tml.getMaxZoom())
        zoomCtrls.setIsZoomOutEnabled(zl > tml.getMinZoom())
        zoomCtrls.setZoomLevel(zl)
    }

    companion object
}
