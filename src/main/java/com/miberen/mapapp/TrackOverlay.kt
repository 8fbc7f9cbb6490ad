/*
 * Draws a track polyline on the map and a centre arrow overlay for one map item. setSegmentPoints
 * supplies the polyline points, and addGdObject replaces the item in the Track collection that
 * arrowRenderer was given in init. draw renders the polyline within the current map bounds, then
 * the arrow overlay.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.core.content.ContextCompat
import geo.BoundingBox
import helpers.PolylineRenderer
import app.map.overlay.MapItem
import mapobjects.Track
import app.map.overlay.CenterOverlay
import app.map.overlay.LocationSource

class TrackOverlay(ctx: Context) : LocationSource() {

    private val paint = Paint()

    private val lineRenderer = PolylineRenderer()
    private var segmentPoints: ArrayList<Any?>? = null
    private val mapBounds = BoundingBox()

    private val arrowRenderer = CenterOverlay(ctx)
    private val gdObjectRenderer = Track()

    init {
        paint.isAntiAlias = true
        paint.strokeWidth = ctx.resources.getDimension(DimenIds.dimenIdM)
        paint.color = ContextCompat.getColor(ctx, ColorIds.track_default)

        // The collection is registered here once; addGdObject later changes its contents instead
        // of handing arrowRenderer a new one.
        arrowRenderer.setObjectCollection(gdObjectRenderer)
    }

    override fun draw(c: Canvas, mapView: LayerSelection, drawTarget: LocationSource.DrawTarget, matrix: Matrix?) {
        // Until setSegmentPoints is called, draw returns here and draws neither the line nor the
        // arrow.
        segmentPoints?.also {
            mapView.getMapBounds(mapBounds)
            lineRenderer.drawPolyline(c, mapView, mapBounds, it, paint, null)

        } ?: return

        arrowRenderer.draw(c, mapView, drawTarget, matrix)
    }

    fun addGdObject(gdObject: MapItem) {
        // Clearing before adding leaves only the newest item for the arrow overlay.
        gdObjectRenderer.clear()
        gdObjectRenderer.add(gdObject)
    }

    fun setSegmentPoints(segmentPoints: ArrayList<Any?>) {
        this.segmentPoints = segmentPoints
    }
}
