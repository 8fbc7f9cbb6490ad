/*
 * Draws a set of tracks keyed by id, each in its stored colour or the constructor's default: all
 * its lines in one polyline call, a dot at each of its points, and start and end icons. Reads and
 * writes of the track map are synchronized on it; the colour map is not. draw records the MapView
 * so hitTest can project line points into view pixels later, and saveState and restoreState carry
 * only track ids, leaving reloading to the caller.
 */
package app.map.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.view.MotionEvent
import com.miberen.mapapp.LayerSelection
import com.miberen.mapapp.MapView
import com.miberen.mapapp.MathUtils
import com.miberen.mapapp.TrackIcons
import geo.BoundingBox
import geo.Coordinate
import geo.GeoPoint
import geo.ScreenPointF
import helpers.PolylineRenderer
import icons.MarkerIcon
import model.Track

/**
 * Draws tracks, each in its own colour: its segments as lines, its points as dots, a start icon at
 * its first position and an end icon at its last. Its state keeps the ids of its tracks; a touch
 * near a track selects it.
 */
class TrackOverlay(ctx: Context, start: MarkerIcon, end: MarkerIcon, private val color: Int, width: Float) : LocationSource() {

    private val startIcon = TrackIcons(ctx).load(start)
    private val endIcon = TrackIcons(ctx).load(end)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = width
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val touchRadius = 16 * ctx.resources.displayMetrics.density
    /**
     * LinkedHashMap keeps insertion order, which is the drawing order; replacing a track under the
     * same id keeps its old place.
     */
    private val tracks = LinkedHashMap<Long, Track>()
    private val colors = HashMap<Long, Int>()
    private val renderer = PolylineRenderer()
    private val bounds = BoundingBox()
    /**
     * Reused buffer holding every line's positions with a null after each, handed to the renderer
     * in one call.
     */
    private val line = ArrayList<Any?>()
    private val pt = ScreenPointF()
    private val prev = ScreenPointF()
    private val tmp = GeoPoint()
    private var showStart = true
    private var showEnd = true
    private var restoredIds: List<Long>? = null
    private var view: MapView? = null

    /**
     * The id of the track that the last [hitTest] found, -1 for none.
     */
    var selectedTrackId = -1L
        /**
         * Reset to -1 at the start of each hitTest that has a view, and left unchanged when
         * nothing was drawn yet.
         */
        private set

    fun showStartIcon(show: Boolean) {
        showStart = show
    }

    fun showEndIcon(show: Boolean) {
        showEnd = show
    }

    fun setLineWidth(width: Float) {
        paint.strokeWidth = width
    }

    /**
     * Shows [track] in [color], in place of the one with its id.
     */
    fun addTrack(track: Track, color: Int) {
        synchronized(tracks) { tracks[track.id] = track }
        colors[track.id] = color
    }

    fun update(track: Track, color: Int) = addTrack(track, color)

    fun setTrackColor(id: Long, color: Int) {
        colors[id] = color
    }

    fun removeTracks(ids: LongArray) {
        synchronized(tracks) { ids.forEach { tracks.remove(it) } }
    }

    fun getTrackIds(): List<Long>? = synchronized(tracks) { tracks.keys.toList() }

    fun getTrackCount(): Int = tracks.size

    fun getWaypointCount(): Int = synchronized(tracks) { tracks.values.sumOf { it.getPoints().size } }

    /**
     * The ids that [restoreState] read, for the caller to load the tracks again.
     */
    fun getRestoredTrackIds(): List<Long>? = restoredIds

    override fun saveState(outState: Bundle, key: String) {
        outState.putLongArray(key, getTrackIds()?.toLongArray())
    }

    override fun restoreState(ctx: Context, savedState: Bundle, key: String) {
        // Only records the ids; no track is loaded until the caller reads getRestoredTrackIds and
        // adds them.
        restoredIds = savedState.getLongArray(key)?.toList()
    }

    override fun release() {
        synchronized(tracks) { tracks.clear() }
    }

    override fun draw(c: Canvas, mapView: LayerSelection, drawTarget: DrawTarget, matrix: Matrix?) {
        view = mapView as? MapView
        mapView.getMapBounds(bounds)
        synchronized(tracks) {
            for ((id, track) in tracks) {
                // Tracks without their own colour use the one given to the constructor.
                paint.color = colors[id] ?: color
                dotPaint.color = paint.color
                line.clear()
                track.getLines().forEach { line.addAll(it.getPath()); line.add(null) }
                renderer.drawPolyline(c, mapView, bounds, line, paint, null)
                track.getPoints().forEach { p ->
                    project(mapView, p.getPosition())
                    // Dots are 1.5 times the line width in radius, e.g. 6 px for a 4 px line.
                    c.drawCircle(pt.x, pt.y, paint.strokeWidth * 1.5f, dotPaint)
                }
                // Empty lines are skipped so the icons land on the first and last real positions
                // even when the first or last line has no points.
                val lines = track.getLines().filter { it.getPath().isNotEmpty() }
                if (showStart && lines.isNotEmpty()) startIcon.draw(c, project(mapView, lines.first().getPath().first()))
                if (showEnd && lines.isNotEmpty()) endIcon.draw(c, project(mapView, lines.last().getPath().last()))
            }
        }
    }

    /**
     * Writes into the shared pt and returns it, so each result must be used before the next call.
     */
    private fun project(mapView: LayerSelection, p: Coordinate): ScreenPointF {
        tmp.setLatLon(p.latitude, p.longitude)
        mapView.project(tmp, pt)
        return pt
    }

    /**
     * Whether the touch is on a track's line (the last drawn view's pixels); the track is then
     * [selectedTrackId].
     */
    fun hitTest(e: MotionEvent): Boolean {
        val v = view ?: return false
        selectedTrackId = -1L
        synchronized(tracks) {
            // Tracks are searched in insertion order and the first segment within touchRadius
            // wins.
            for ((id, track) in tracks) for (l in track.getLines()) {
                l.getPath().forEachIndexed { i, p ->
                    v.geoToScreen(p.latitude, p.longitude, pt, false)
                    // i > 0 skips the first point of each line, so prev never joins two separate
                    // lines.
                    if (i > 0 && MathUtils.distanceToSegment(e.x, e.y, prev.x, prev.y, pt.x, pt.y) <= touchRadius) {
                        selectedTrackId = id
                        return true
                    }
                    prev.set(pt)
                }
            }
        }
        return false
    }
}
