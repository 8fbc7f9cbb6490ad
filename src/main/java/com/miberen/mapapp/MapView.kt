/*
 * Declares what overlays and track styles need from the map: zoom and heading, geo-to-screen
 * projection, the centre, and two groups of overlays. Map overlays are turned with the map, and
 * view overlays stay fixed over it.
 */
package com.miberen.mapapp

import app.map.overlay.LocationSource
import geo.GeoPoint
import geo.ScreenPointF

/**
 * The map view: its position, the points on it and the overlays it draws.
 */
interface MapView : LayerSelection {

    /**
     * Where an overlay added with [addOverlayAt] is drawn: below or above those added with [addOverlay].
     */
    enum class OverlayLevel { GROUND, TOPMOST }

    val zoomLevel: Int

    /**
     * The lowest zoom level at which the world is wider than the view, so no tile is shown twice.
     */
    val uniqueTileZoomLevel: Int

    /**
     * The map's rotation, degrees clockwise.
     */
    val heading: Float

    /**
     * Writes where [lat], [lon] is: on the map's canvas (before its rotation) with [canvas], else on
     * the view.
     */
    fun geoToScreen(lat: Double, lon: Double, out: ScreenPointF, canvas: Boolean)

    fun geoPointToScreen(p: GeoPoint, out: ScreenPointF)

    /**
     * Takes a point to fill as well as returning one, while getMapCenter takes no point.
     */
    fun getCenter(out: GeoPoint): GeoPoint

    fun getMapCenter(): GeoPoint

    fun addOverlay(overlay: LocationSource)

    fun addOverlayAt(overlay: LocationSource, level: OverlayLevel)

    /**
     * Adds an overlay drawn on top of the view, not turned with the map.
     */
    fun addViewOverlay(overlay: LocationSource)

    fun removeOverlay(overlay: LocationSource): Boolean

    /**
     * Map overlays and view overlays are listed separately, matching addOverlay/addOverlayAt and
     * addViewOverlay.
     */
    fun getMapOverlays(): List<LocationSource>

    fun getViewOverlays(): List<LocationSource>

    fun redraw()
}
