/*
 * Pairs a route's record with its ordered points; name reads through to the record.
 */
package model

import geo.GeoPoint

/**
 * A route: its record ([info]) and its points in order (a point's "label" attribute names it).
 */
class RouteInfo(val info: Info, val points: ArrayList<GeoPoint>) {

    val name: String get() = info.name

    /** The route's record: its id (-1 until stored) and name. */
    class Info(private val id: Long, val name: String) {
        fun getId() = id
    }
}
