package com.miberen.mapapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.location.Location
import app.map.overlay.LocationSource
import geo.GeoPoint
import geo.ScreenPointF
import icons.MarkerIcon

/**
 * The route guidance: the line from the device's location to the route point that the tracking
 * service guides to, in the route's colour (index 0), with a start icon at the location and an end
 * icon at the route point.
 */
class RouteOverlay(ctx: Context, color: Int, width: Float) : LocationSource() {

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

    fun setRoutePoint(p: GeoPoint?) {
        routePoint = p
    }

    fun updateLocation(l: Location) {
        location = Location(l)
    }

    fun setColor(index: Int, color: Int) {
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

    fun getPointCount(): Int = if (routePoint != null) 1 else 0

    /**
     * Drops the route point when its "id" attribute is one of [ids].
     */
    fun removePoints(ids: ArrayList<Long>) {
        if (routePoint?.getAttribute("id")?.toLongOrNull() in ids) routePoint = null
    }

    override fun draw(c: Canvas, mapView: MapView, drawTarget: DrawTarget, matrix: Matrix?) {
        val p = routePoint ?: return
        mapView.geoPointToScreen(p, to)
        location?.let {
            mapView.geoToScreen(it.latitude, it.longitude, from, true)
            paint.color = colors[0]
            c.drawLine(from.x, from.y, to.x, to.y, paint)
            if (showStart) startIcon.draw(c, from)
        }
        if (showEnd) endIcon.draw(c, to)
    }
}
