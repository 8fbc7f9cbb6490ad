/*
 * Draws the recording track as one polyline plus a start icon. Locations arrive through
 * onLocationUpdate, and starting or resuming tracking reloads the stored live track into the
 * points list. draw reads the same list, so every access holds the list's lock. Colour and width
 * changes go straight to the shared Paint, so the next draw uses them.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.location.Location
import app.map.overlay.LocationSource
import data.AppSettings
import geo.BoundingBox
import geo.GeoPoint
import geo.LocationFix
import helpers.PolylineRenderer
import icons.MarkerIcon

/**
 * The live track as one plain line, [LINE_WIDTH_DP] wide, with an icon at its start: the points
 * recorded so far (read from the live track) and each location recorded since.
 */
class LiveTrackLineStyle(ctx: Context, color: Int, density: Float, startIcon: MarkerIcon) : LiveTrackStyle(ctx) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.color = color
        // The width is in pixels: with density 2.0 the line is 6 px wide.
        strokeWidth = LINE_WIDTH_DP * density
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val icon = TrackIcons(ctx).load(startIcon)
    private val points = ArrayList<GeoPoint>()
    private val renderer = PolylineRenderer()
    private val bounds = BoundingBox()
    private val pt = geo.ScreenPointF()

    override fun onLocationUpdate(location: Location, fix: LocationFix?, isOnGoingFix: Boolean) {
        // Only updates flagged isOnGoingFix while the style is active are appended; all others are
        // ignored.
        if (isActive && isOnGoingFix) synchronized(points) { points.add(GeoPoint(location.latitude, location.longitude)) }
    }

    override fun onColorChanged(color: Int) {
        paint.color = color
    }

    override fun onLineWidthChanged(width: Float) {
        // The new width is taken as given, in pixels, without the density factor used at
        // construction.
        paint.strokeWidth = width
    }

    override fun onTrackingStarted() {
        val recorded = AppSettings.get(appContext).loadSegments(AppSettings.LIVE_TRACK_ID)
        synchronized(points) {
            // Replaces rather than appends, so a start followed by a resume never doubles the
            // recorded points.
            points.clear()
            points.addAll(recorded)
        }
    }

    override fun onTrackingResumed() = onTrackingStarted()

    override fun release() {
        synchronized(points) { points.clear() }
    }

    override fun draw(c: Canvas, mapView: LayerSelection, drawTarget: LocationSource.DrawTarget, matrix: Matrix?) {
        synchronized(points) {
            // Nothing recorded yet means no line and no start icon.
            if (points.isEmpty()) return
            renderer.drawPolyline(c, mapView, mapView.getMapBounds(bounds), points, paint, null)
            if (startIconEnabled) {
                // The start icon sits on the first recorded point, projected into the reused pt,
                // so no point object is allocated per draw.
                mapView.project(points[0], pt)
                icon.draw(c, pt)
            }
        }
    }

    private companion object {
        const val LINE_WIDTH_DP = 3
    }
}
