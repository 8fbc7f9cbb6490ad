/*
 * Draws one track's lines over the map until it is released; after release every draw returns at
 * once.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import app.map.overlay.LocationSource
import geo.BoundingBox
import helpers.PolylineRenderer
import model.Track

/**
 * Shows one track for a while: its segments as lines; [release] drops it.
 */
open class DisposableOverlay(ctx: Context, private var track: Track?) : LocationSource() {

    /**
     * Protected so subclasses can restyle the lines; width and colour start from resources.
     */
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ctx.resources.getDimension(DimenIds.track_default_width)
        color = androidx.core.content.ContextCompat.getColor(ctx, ColorIds.track_default)
    }
    private val renderer = PolylineRenderer()
    private val bounds = BoundingBox()

    override fun draw(c: Canvas, mapView: LayerSelection, drawTarget: DrawTarget, matrix: Matrix?) {
        val t = track ?: return
        // Rebuilt on every draw: all lines' points go into one list, with a null after each line
        // marking where it ends.
        val points = ArrayList<Any?>()
        t.getLines().forEach { points.addAll(it.getPath()); points.add(null) }
        renderer.drawPolyline(c, mapView, mapView.getMapBounds(bounds), points, paint, null)
    }

    override fun release() {
        track = null
    }
}
