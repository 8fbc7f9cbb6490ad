/*
 * Keeps a track's content in five mutable lists, one per item category, returned directly so
 * callers fill and edit the track in place. getItems and getBounds join all five, while distance
 * sums only the lines, leaving routes and tracks out.
 */
package model

import com.miberen.mapapp.MapShape
import geo.BoundingBox
import geo.GeoPoint
import util.NumberFormatter

/**
 * A track: a recorded one, whose segments are its [getLines], or the content of a track file
 * (points, lines, polygons, routes and tracks). [id] is -1 until it is stored; [time] is its start.
 */
class Track(
    var id: Long = -1,
    var name: String = "",
    var time: Long = 0,
    private val paused: Boolean = false,
) : ListItem, MapShape {

    private val points = ArrayList<PointItem>()
    private val lines = ArrayList<LineItem>()
    private val polygons = ArrayList<PolygonItem>()
    private val routes = ArrayList<LineItem>()
    private val tracks = ArrayList<LineItem>()
    var pinned = false

    fun getPoints(): MutableList<PointItem> = points
    fun getLines(): MutableList<LineItem> = lines
    fun getPolygons(): MutableList<PolygonItem> = polygons
    fun getRoutes(): MutableList<LineItem> = routes
    fun getTracks(): MutableList<LineItem> = tracks

    /**
     * Builds a new list on each call, in the order points, lines, polygons, routes, tracks;
     * changes to it don't reach the track.
     */
    fun getItems(): List<MapItem> = points + lines + polygons + routes + tracks

    /**
     * An empty box when the track holds no coordinates.
     */
    fun getBounds(): BoundingBox = ItemHelper.bounds(getItems())

    /** A paused recording is no longer drawn as the live track. */
    fun isPaused() = paused

    /** Metres along all segments; the gaps between segments are not counted. */
    fun distance(): Double = lines.sumOf { l -> NumberFormatter.totalDistance(l.getPath().map { GeoPoint(it) }) }

    override fun name() = name
    override fun getTitle() = name
    /** A track keeps no description. */
    override fun getDescription(): String? = null
    override fun isPinned() = pinned
}
