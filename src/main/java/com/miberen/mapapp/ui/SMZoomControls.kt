/*
 * Builds a horizontal row of three views in code (zoom out, level label, zoom in) and forwards
 * their clicks to one ZoomListener set from outside. The owner keeps the label text and the
 * buttons' enabled state in step with the map.
 */
package com.miberen.mapapp.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The map's zoom buttons, zoom out and zoom in, around a label with the zoom level.
 */
class SMZoomControls @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null) : LinearLayout(ctx, attrs) {

    interface ZoomListener {
        fun onZoomIn()
        fun onZoomOut()
        fun onZoomLabelClicked()
        fun onZoomLabelLongClicked(): Boolean
    }

    private var listener: ZoomListener? = null
    private val zoomOut = Button(ctx).apply { text = "\u2212" }
    private val label = TextView(ctx).apply { gravity = Gravity.CENTER }
    private val zoomIn = Button(ctx).apply { text = "+" }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(zoomOut)
        addView(label)
        addView(zoomIn)
        zoomOut.setOnClickListener { listener?.onZoomOut() }
        zoomIn.setOnClickListener { listener?.onZoomIn() }
        label.setOnClickListener { listener?.onZoomLabelClicked() }
        // Without a listener, a long click returns false and is not consumed.
        label.setOnLongClickListener { listener?.onZoomLabelLongClicked() ?: false }
    }

    /**
     * Null removes the listener, after which clicks do nothing.
     */
    fun setOnZoomClickListener(l: ZoomListener?) {
        listener = l
    }

    fun setIsZoomInEnabled(enabled: Boolean) {
        zoomIn.isEnabled = enabled
    }

    fun setIsZoomOutEnabled(enabled: Boolean) {
        zoomOut.isEnabled = enabled
    }

    /**
     * Shows the plain integer, with no formatting.
     */
    fun setZoomLevel(zoomLevel: Int) {
        label.text = zoomLevel.toString()
    }
}
