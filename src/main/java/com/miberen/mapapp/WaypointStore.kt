/*
 * Process-wide singleton holding shared map data: track and route lists, a route layer, an
 * overlay, a mode and a time range, plus pinned and unpinned sets for waypoints and map shapes.
 * The two update methods move an item into the set that matches its current isPinned() value and
 * log the new set sizes.
 */
package com.miberen.mapapp

import model.ExportJob
import model.RouteLayer
import app.map.overlay.LocationSource

object WaypointStore {

    var tracks: ArrayList<*>? = null
    var routeLayer: RouteLayer? = null
    var overlay: LocationSource? = null
    var mode: Int = 0
    var startTime: Long = -1
    var endTime: Long = -1

    val pinnedWaypoints: HashSet<ExportJob> = HashSet()
    val unpinnedWaypoints: HashSet<ExportJob> = HashSet()

    val pinnedShapes: HashSet<MapShape> = HashSet()
    val unpinnedShapes: HashSet<MapShape> = HashSet()

    var routes: ArrayList<*>? = null

    /**
     * After the call the shape is in exactly one of the two sets. Membership uses the shape's
     * equals and hashCode, so repeated calls do not add duplicates.
     */
    fun updatePinnedShape(shape: MapShape) {
        if (shape.isPinned()) {
            pinnedShapes.add(shape)
            unpinnedShapes.remove(shape)
        } else {
            unpinnedShapes.add(shape)
            pinnedShapes.remove(shape)
        }
        AppLogs.Logger.log("new pinned   shapes: ${pinnedShapes.size}")
        AppLogs.Logger.log("new unpinned shapes: ${unpinnedShapes.size}")
    }

    /**
     * Works like updatePinnedShape for waypoints: the waypoint ends up only in the set matching
     * its pinned flag.
     */
    fun updatePinnedWaypoint(wp: ExportJob) {
        if (wp.isPinned()) {
            pinnedWaypoints.add(wp)
            unpinnedWaypoints.remove(wp)
        } else {
            unpinnedWaypoints.add(wp)
            pinnedWaypoints.remove(wp)
        }
        AppLogs.Logger.log("new pinned   waypoints: ${pinnedWaypoints.size}")
        AppLogs.Logger.log("new unpinned waypoints: ${unpinnedWaypoints.size}")
    }
}
