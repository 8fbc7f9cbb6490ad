/*
 * Draws the grid through a replaceable CoordinateDelegate, and the style setters write straight
 * into the current delegate's paints.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import app.map.overlay.LocationSource

/**
 * The coordinate grid of the grid preferences: the [CoordinateDelegate] of its type, drawn in the
 * chosen line colour and width with labels of the chosen size.
 */
class GridOverlayImpl(ctx: Context, type: CoordinateOverlay.CoordinateType) : LocationSource() {

    private val appContext = ctx.applicationContext
    private var delegate = create(type)

    fun setGridType(type: CoordinateOverlay.CoordinateType) {
        val d = create(type)
        // Paint.set copies the old delegate's colour, width and text size into the new one, so a
        // type change keeps the chosen style.
        d.linePaint.set(delegate.linePaint)
        d.labelPaint.set(delegate.labelPaint)
        delegate = d
    }

    fun setLabelSize(size: Float) {
        // Replaces the size outright, unlike CoordinateDelegate.setScale, which multiplies it.
        delegate.labelPaint.textSize = size
    }

    fun setLineColor(color: Int) {
        delegate.linePaint.color = color
    }

    fun setLineWidth(width: Float) {
        delegate.linePaint.strokeWidth = width
    }

    private fun create(type: CoordinateOverlay.CoordinateType): CoordinateDelegate = when (type) {
        CoordinateOverlay.CoordinateType.LATLON -> LatLonDelegate(appContext)
        CoordinateOverlay.CoordinateType.UTM -> UtmDelegate(appContext)
        CoordinateOverlay.CoordinateType.MGRS -> MgrsDelegate(appContext)
        // An srid of -1 makes the delegate read the default reference system from preferences; its
        // projector is the layer provider's data source.
        CoordinateOverlay.CoordinateType.PROJ4 -> Proj4Delegate(appContext, MapApp.getLayerProvider(appContext).getDataSource(appContext), -1)
    }

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) = delegate.draw(c, mapView, drawTarget, matrix)
}
