/*
 * Draws the live GPS track on the map from two sources: a small list of fresh points fed by
 * location updates, and a cached PointDataGroup that holds the points already flushed or loaded.
 * New points go into points; once there are more than 100, they are handed to a new group, and
 * onLoaded swaps that group into segments and keeps only the last point, so the live line stays
 * joined to the cached part. Both lists are read by draw under their own locks, while
 * fetchTrackAsync reloads data on a background thread. After updateForPause, drawing of the paused
 * track is left to a lazily built TrackOverlay.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.location.Location
import icons.MarkerIcon as TrackIconType
import com.miberen.mapapp.TrackIcons.TrackStartIcon
import data.AppSettings
import app.map.overlay.LocationSource
import app.map.overlay.TrackOverlay
import kotlin.math.min

/**
 * Overlay to draw the current live track.
 */
class LiveTrackOverlay(
        ctx: Context,
        color: Int,
        width: Float,
        trackIconStart: TrackIconType
) : LiveTrackStyle(ctx), AppLogs.PointDataGroup.Listener {

    /**
     * Round caps make separately drawn segments look like one joined line.
     */
    private val paint: Paint = Paint().also {
        it.isAntiAlias = true
        it.style = Paint.Style.STROKE
        it.color = color
        it.strokeWidth = width
        it.strokeCap = Paint.Cap.ROUND
    }

    /**
     * Point where the start icon is drawn; it is set only while null or when a whole track is
     * loaded.
     */
    private var lastPoint: geo.GeoPoint? = null
    private val segmentBuilder = AppLogs.SegmentBoundsCheck()

    /**
     * Cached group read by draw and swapped by onLoaded; null until the first load or flush and
     * again after a pause.
     */
    private var segments: AppLogs.PointDataGroup? = null

    companion object {

        const val PATH_STEP = 8
    }


    private var paused = false

    private val points = ArrayList<geo.GeoPoint>()
    /**
     * Reused scratch points keep the per-frame draw from allocating; tmpPoint always holds the
     * projected start of the next line.
     */
    private val tmpPoint = geo.ScreenPointF()
    private val viewBounds = geo.BoundingBox()
    private val tmpDrawPoint = geo.ScreenPointF()
    private var startIcon: TrackStartIcon? = null
    /**
     * Built on first use with the constructor colour and width; Kotlin's default lazy is
     * synchronized, so the draw thread and the loader thread get the same instance.
     */
    private val trackRendererLazy by lazy { createTrackRenderer(color, width) }

    init {
        startIcon = TrackIcons(ctx).load(trackIconStart)
    }

    private fun createTrackRenderer(color: Int, width: Float): TrackOverlay {
        return TrackOverlay(appContext, TrackIconType.TrackSegmentStart, TrackIconType.TrackSegmentEnd, color, width)
    }

    private fun getTrackRenderer(): TrackOverlay {
        return trackRendererLazy
    }

    /**
     * Nothing is drawn when the group is missing, not ready, has no bounds yet, or lies fully
     * outside the view. The group is locked first and then its segment list, the same order
     * onLoaded uses when it replaces the group.
     */
    private fun drawCachedSegments(c: Canvas, mapView: LayerSelection, bounds: geo.BoundingBox, zoom: Int) {
        val pdg = segments
        if (pdg == null || !pdg.isReady() || pdg.getBounds() == null) return
        val bboxCached = pdg.getBounds()!!

        if (!bounds.intersects(bboxCached)) {
            return
        }

        synchronized(pdg) {
            val segments = pdg.getSegments(zoom, mapView.baseScale)
            synchronized(segments) {
                drawLines(c, mapView, bounds, segments)
            }
        }
    }

    private fun drawPoints(c: Canvas, mapView: LayerSelection, bounds: geo.BoundingBox) {
        synchronized(points) {
            drawLines(c, mapView, bounds, points)
        }
    }

    /**
     * Lines are drawn only for pairs whose segment touches bounds. For A, B, C with AB outside, AB
     * is skipped and lastInBounds goes false, so B is projected again before B to C is drawn.
     * After any skip, prev is projected again before each drawn segment. Fewer than 2 points draw
     * nothing.
     */
    private fun drawLines(c: Canvas, mapView: LayerSelection, bounds: geo.BoundingBox, data: ArrayList<geo.GeoPoint>) {
        synchronized(data) {
            val size = data.size
            if (size < 2) return

            var prev = data[0]
            mapView.project(prev, tmpPoint)
            var lastInBounds = true
            for (i in 1 until size) {
                val current = data[i]

                if (segmentBuilder.intersectsSegment(prev, current, bounds)) {
                    if (!lastInBounds) {
                        mapView.project(prev, tmpPoint)
                    }
                    mapView.project(current, tmpDrawPoint)
                    c.drawLine(tmpPoint.x, tmpPoint.y, tmpDrawPoint.x, tmpDrawPoint.y, paint)
                    tmpPoint.set(tmpDrawPoint)
                } else {
                    lastInBounds = false
                }

                prev = current
            }
        }
    }

    /**
     * Chains the previous group into a new one and fills it with the live points; this overlay is
     * the listener that gets the result in onLoaded.
     */
    private fun flushPoints() {
        val pdg = AppLogs.PointDataGroup(segments, true)
        pdg.fill(points, this)
    }

    fun fetchTrackAsync() {
        AppLogs.Logger.d("LiveTrackOverlay2#fetchTrackdataAsynchron")
        // Location updates are ignored while the load runs; the finally block turns them back on
        // even if loading throws.
        isActive = false

        val t = object : Thread() {
            override fun run() {
                try {

                    fun loadSegments(settings: AppSettings): ArrayList<geo.GeoPoint>? {
                        val currentTrack = settings.getCurrentTrack()
                        val list: ArrayList<geo.GeoPoint>?
                        if (currentTrack != null) {
                            getTrackRenderer().update(currentTrack, paint.color)
                            val lastSegId = settings.getMaxSegmentId(AppSettings.LIVE_TRACK_ID)
                            AppLogs.Logger.d("tp seg max id: $lastSegId")
                            list = settings.queryTrackSegments("track_id=? AND _id>?", arrayOf(AppSettings.LIVE_TRACK_ID.toString(), lastSegId.toString()), null)
                        } else {
                            list = settings.loadSegments(AppSettings.LIVE_TRACK_ID)
                        }

                        return list
                    }


                    val settings = AppSettings.get(appContext)
                    val segs = loadSegments(settings)

                    if (segs != null) {
                        val pdg = AppLogs.PointDataGroup()
                        pdg.fill(segs, this@LiveTrackOverlay)

                        // The start icon moves to the first loaded point only when the list has
                        // more than one point.
                        if (segs.size > 1) {
                            lastPoint = segs.firstOrNull()
                        }
                    }
                } finally {
                    isActive = true
                }
            }
        }
        t.start()
    }

    override fun onTrackingStarted() = fetchTrackAsync()

    override fun onTrackingResumed() = fetchTrackAsync()

    fun setTrackPoints(points: List<geo.GeoPoint>) {
        this.points.clear()
        this.points.addAll(points)
        lastPoint = points.firstOrNull()
    }

    /**
     * Acts only when the current track is paused: the renderer gets the track, draw switches to
     * it, and all live and cached data is dropped.
     */
    fun updateForPause() {
        AppLogs.Logger.d("LiveTRackOverlay2#updateForTrackPaused")
        val settings = AppSettings.get(appContext)
        val track = settings.getCurrentTrack()

        if (track != null && track.isPaused()) {
            getTrackRenderer().update(track, paint.color)
            paused = true
            this.points.clear()
            lastPoint = null
            segments = null
        }
    }

    /**
     * Keeps only the last point of the new group, so the next live point draws a line from where
     * the cached data ends.
     */
    override fun onLoaded(pdg: AppLogs.PointDataGroup) {
        synchronized(this.points) {
            this.points.clear()
            val last = pdg.getSegments(0, 1f)
            if (last.isNotEmpty()) {
                this.points.add(0, last.last())
            }
        }

        val current = segments
        if (current != null) {
            // Replacing under the old group's lock makes the swap wait for a draw that is still
            // reading that group.
            synchronized(current) {
                segments = pdg
            }
        } else {
            segments = pdg
        }
    }

    /**
     * Adds the new location as track point while active and [isRecording] is set.
     *
     * @param loc         the new location update.
     * @param fix         the [geo.LocationFix]
     */
    override fun onLocationUpdate(loc: Location, fix: geo.LocationFix?, isRecording: Boolean) {
        if (isActive && isRecording) {
            val p = geo.GeoPoint(loc.latitude, loc.longitude)

            if (lastPoint == null) {
                lastPoint = p
            }

            points.add(p)

            // A flush happens on the 101st point and on each one after it until onLoaded clears
            // the list.
            if (points.size > 100) {
                flushPoints()
            }
        }
    }

    override fun onLineWidthChanged(width: Float) {
        paint.strokeWidth = width
    }

    /**
     * Re-assigns the paint color.
     *
     * @param color the new color.
     */
    override fun onColorChanged(color: Int) {
        paint.color = color
    }

    /**
     * Draw the overlay on to the given [android.graphics.Canvas]
     *
     * @param c            the canvas to draw on.
     * @param mapView      the current view to get screen bounds and projection from
     */
    override fun draw(c: Canvas, mapView: LayerSelection, drawTarget: LocationSource.DrawTarget, matrix: Matrix?) {
        System.currentTimeMillis()
        // The view bounds are read once per frame and used by all three draw steps below.
        mapView.getBounds(viewBounds)

        //draw temp track first
        drawPoints(c, mapView, viewBounds)

        //--- draw cached track
        drawCachedSegments(c, mapView, viewBounds, mapView.zoomLevelAdjustedToEPSG3857)

        // The start icon is drawn only while showStartIcon is on and the point is inside the
        // view.
        if (startIconEnabled) {
            lastPoint?.apply {
                if (viewBounds.contains(this)) {
                    mapView.project(lastPoint!!, tmpDrawPoint)
                    startIcon?.draw(c, tmpDrawPoint)
                }
            }
        }

        // The paused track is drawn last, on top of the live parts.
        if (paused) {
            getTrackRenderer().draw(c, mapView, drawTarget, matrix)
        }
    }

    override fun drawIcon(c: Canvas) {
        val w = c.width
        val h = c.height

        val cx = w / 2f
        val cy = h / 2f
        // For a 100x100 canvas: cx = cy = 50, pad = 6.25, s = 25, so the lines run (6.25,93.75) to
        // (25,25) to (75,75) to (93.75,6.25).
        val pad = min(cx, cy) / 8f

        val s = min(w, h) / 4f

        // polyline from bottom left over the center to top right
        c.drawLine(pad, h - pad, cx - s, cy - s, paint)
        c.drawLine(cx - s, cy - s, cx + s, cy + s, paint)
        c.drawLine(cx + s, cy + s, w - pad, pad, paint)
    }
}
