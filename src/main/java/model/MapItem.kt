/*
 * Defines the items a track holds: points, lines and polygons, each a data class, so items with
 * equal name and coordinates are equal. Lines and polygons report their first coordinate as their
 * position.
 */
package model

import geo.Coordinate

/**
 * An item of a [Track]: a point, a line or a polygon.
 */
interface MapItem {

    fun getName(): String?

    /** No item kind carries a description yet, so the default is none. */
    fun getDescription(): String? = null

    /** The item's position: a point's own, the first coordinate of a line or polygon. */
    fun getPosition(): Coordinate
}

/** A named point, e.g. a waypoint of a track file. */
data class PointItem(private val name: String?, private val position: Coordinate) : MapItem {
    override fun getName() = name
    override fun getPosition() = position
}

/** A named path, e.g. one segment of a recorded track. */
data class LineItem(private val name: String?, private val path: List<Coordinate>) : MapItem {
    override fun getName() = name
    /**
     * first() throws NoSuchElementException on an empty path; the same holds for a polygon's empty
     * boundary.
     */
    override fun getPosition() = path.first()
    fun getPath() = path
}

/** A named area bounded by [getBoundary]. */
data class PolygonItem(private val name: String?, private val boundary: List<Coordinate>) : MapItem {
    override fun getName() = name
    override fun getPosition() = boundary.first()
    fun getBoundary() = boundary
}
