package navigation

import geo.GeoPoint

/**
 * A marker of the route-navigation overlay: its position and its title.
 */
data class MarkerInfo(val point: GeoPoint, val title: String?)
