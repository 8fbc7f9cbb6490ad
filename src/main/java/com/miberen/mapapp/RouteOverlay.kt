/*
 * Draws a line from the last known device location to a single route point, with start and end
 * icons, and lets a touch near the end icon select that point's id. Callers feed state through
 * setRoutePoint and updateLocation; draw turns both into screen positions on every frame. hitTest
 * compares the touch with the end position stored by the most recent draw, so it depends on a draw
 * having happened.
 */
package com.miberen.mapapp

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.location.Location
import android.view.MotionEvent
import app.map.overlay.LocationSource
import geo.GeoPoint
import geo.ScreenPointF
import icons.MarkerIcon
import kotlin.math.hypot

/**
 * The route guidance: the line from the device's location to the route point that the tracking
 * service guides to, in the route's colour (index 0), with a start icon at the location and an end
 * icon at the route point.
 */
class RouteOverlay(ctx: Context, color: Int, width: Float) : LocationSource() {

    /**
     * Only index 0 is drawn; setColor fills any gaps in the list.
     */
    private val colors = arrayListOf(color)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = width
        strokeCap = Paint.Cap.ROUND
    }
    private val startIcon = TrackIcons(ctx).load(MarkerIcon.TrackStart)
    private val endIcon = TrackIcons(ctx).load(MarkerIcon.TrackEnd)
    private val from = ScreenPointF()
    private val to = ScreenPointF()
    private var routePoint: GeoPoint? = null
    private var location: Location? = null
    private var showStart = true
    private var showEnd = true
    /**
     * 24 dp touch radius in pixels; for example, density 2.75 gives 66 px.
     */
    private val touchSlop = 24 * ctx.resources.displayMetrics.density

    /** The "id" attribute of the route point that the last [hitTest] found, or -1. */
    var selectedRouteId = -1L
        private set

    fun setRoutePoint(p: GeoPoint?) {
        routePoint = p
    }

    fun updateLocation(l: Location) {
        // Copied, so later changes to the caller's Location object do not move the line.
        location = Location(l)
    }

    fun setColor(index: Int, color: Int) {
        // For example, setColor(2, red) on a one-entry list adds red twice and then sets index 2,
        // so entries 1 and 2 are red.
        while (colors.size <= index) colors.add(color)
        colors[index] = color
    }

    fun setLineWidth(width: Float) {
        paint.strokeWidth = width
    }

    fun showStartIcon(show: Boolean) {
        showStart = show
    }

    fun showEndIcon(show: Boolean) {
        showEnd = show
    }

    /** Puts this route on the map of [activity] again (after [detach]). */
    fun attach(activity: Activity) {
        (activity as? BaseMapActivity)?.mapView?.addOverlay(this)
    }

    /** Takes this route off the map of [activity]. */
    fun detach(activity: Activity) {
        (activity as? BaseMapActivity)?.mapView?.removeOverlay(this)
    }

    /** Whether the route point (where its end icon is drawn) lies under the touch. */
    fun hitTest(e: MotionEvent): Boolean {
        val p = routePoint
        // Reset first, so any miss leaves -1.
        selectedRouteId = -1L
        // The distance is measured to the end position stored by the last draw.
        if (p == null || !isVisible() || hypot(e.x - to.x, e.y - to.y) > touchSlop) return false
        // A missing or non-numeric id still counts as a hit but leaves the id at -1.
        selectedRouteId = p.getAttribute("id")?.toLongOrNull() ?: -1L
        return true
    }

    fun getPointCount(): Int = if (routePoint != null) 1 else 0

    /**
     * Drops the route point when its "id" attribute is one of [ids].
     */
    fun removePoints(ids: ArrayList<Long>) {
        // A point without a numeric id gives null, which is never in ids, so that point is kept.
        if (routePoint?.getAttribute("id")?.toLongOrNull() in ids) routePoint = null
    }

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        // Without a route point nothing is drawn, even when a location is known.
        val p = routePoint ?: return
        // In ScreenTileMapView2 this gives unturned canvas coordinates, which match the canvas
        // that is already turned for map overlays.
        mapView.geoPointToScreen(p, to)
        // Without a location only the end icon is drawn.
        location?.let {
            mapView.geoToScreen(it.latitude, it.longitude, from, true)
            paint.color = colors[0]
            c.drawLine(from.x, from.y, to.x, to.y, paint)
            // The icons are drawn after the line, so they sit on top of it.
            if (showStart) startIcon.draw(c, from)
        }
        if (showEnd) endIcon.draw(c, to)
    }
}
