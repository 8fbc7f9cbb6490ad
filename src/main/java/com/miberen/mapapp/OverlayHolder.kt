/*
 * Plain holder with three nullable overlay slots, all empty at first; whatever keeps the holder
 * reads and refills them between layer sets.
 */
package com.miberen.mapapp

import layers.GroundOverlay
import overlays.WaypointGroundOverlay
import routenav.RouteNavOverlay

/**
 * Keeps the overlays that outlive a [LayerSet] (and its activity), so that the next one puts them on
 * its map again.
 */
class OverlayHolder {
    var groundOverlay: GroundOverlay? = null
    var routeNavOverlay: RouteNavOverlay? = null
    var waypointGroundOverlay: WaypointGroundOverlay? = null
}
