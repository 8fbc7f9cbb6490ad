/*
 * Classifies items by their subtype and computes their extent by gathering every coordinate (a
 * line's path, a polygon's boundary, a point's position) and taking the extremes.
 */
package model

import geo.BoundingBox
import geo.Coordinate

/**
 * Kind and extent of [MapItem]s.
 */
object ItemHelper {

    /**
     * Any item that is neither a line nor a polygon counts as a point.
     */
    fun getKind(item: MapItem): MapItemType = when (item) {
        is LineItem -> MapItemType.LINE
        is PolygonItem -> MapItemType.POLYGON
        else -> MapItemType.POINT
    }

    /** The box around the item's coordinates. */
    fun getDetail(item: MapItem): BoundingBox = bounds(listOf(item))

    /** The box around all coordinates of [items]; an empty box when they have none. */
    internal fun bounds(items: List<MapItem>): BoundingBox {
        val coords = items.flatMap { coordinates(it) }
        if (coords.isEmpty()) return BoundingBox.empty()
        // Order is max latitude, max longitude, min latitude, min longitude; e.g. coordinates (1,
        // 2) and (3, -1) give BoundingBox(3, 2, 1, -1).
        return BoundingBox(coords.maxOf { it.latitude }, coords.maxOf { it.longitude },
            coords.minOf { it.latitude }, coords.minOf { it.longitude })
    }

    private fun coordinates(item: MapItem): List<Coordinate> = when (item) {
        is LineItem -> item.getPath()
        is PolygonItem -> item.getBoundary()
        else -> listOf(item.getPosition())
    }
}
