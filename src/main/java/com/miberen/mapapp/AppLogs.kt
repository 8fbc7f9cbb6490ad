/*
 * Groups the app's logging calls, which pass straight on to util.Logger, with a few small helpers
 * kept in the same object. SslContextFactory builds a TLS SSLContext, and SegmentBoundsCheck is a
 * quick overlap test between a segment and a box. PointDataGroup gathers track points, computes
 * their bounds and caches, per zoom level, a thinned list for drawing. getSegments reads the
 * points that fill gathered, so a zoom asked for before fill caches an empty list.
 */
package com.miberen.mapapp

/**
 * App-wide logging calls; they hand on to [util.Logger].
 */
object AppLogs {

    fun debug(msg: String?) = util.Logger.debug(msg)

    fun i(t: Throwable) = util.Logger.i(t)

    fun error(msg: String?) = util.Logger.error(msg)

    fun error(t: Throwable) = util.Logger.error(t)

    fun logError(msg: String?) = util.Logger.error(msg)

    fun logException(t: Throwable) = util.Logger.logException(t)

    object Logger {
        fun d(msg: String) = util.Logger.d(msg)

        fun e(t: Throwable) = util.Logger.e(t)

        fun log(msg: String) = util.Logger.log(msg)
    }

    /**
     * Makes the TLS context of the https connections of layers that ask for their own.
     */
    object SslContextFactory {
        /**
         * Passing null for the key managers, trust managers and random source makes the context
         * use the platform's defaults. A new context is made on every call.
         */
        fun create(): javax.net.ssl.SSLContext =
            javax.net.ssl.SSLContext.getInstance("TLS").apply { init(null, null, null) }
    }

    /**
     * Tests whether the segment between two points can cross a box: its own bounds meet the box.
     */
    class SegmentBoundsCheck {
        /**
         * Compares the segment's own bounding rectangle with the box, so true only means the
         * segment may cross it, and edges count as meeting. For a=(0,0) and b=(10,10), a box from
         * 4 to 6 in latitude and longitude gives true. So does a box at latitude 8 to 9 and
         * longitude 0 to 1, which the line itself misses.
         */
        fun intersectsSegment(a: geo.Coordinate, b: geo.Coordinate, box: geo.BoundingBox): Boolean =
            maxOf(a.latitude, b.latitude) >= box.south && minOf(a.latitude, b.latitude) <= box.north &&
                maxOf(a.longitude, b.longitude) >= box.west && minOf(a.longitude, b.longitude) <= box.east
    }

    /**
     * A block of track points with their bounds and, per zoom level, the points drawn at that level:
     * those at least two pixels apart, the first and the last always kept. [fill] builds it on the
     * points of [previous] (when [append] is set) and tells the listener once it is ready.
     */
    class PointDataGroup(private val previous: PointDataGroup? = null, private val append: Boolean = false) {

        fun interface Listener {
            fun onLoaded(pdg: PointDataGroup)
        }

        /**
         * All points of the group, led by the previous group's points when appending, guarded by
         * this object's lock.
         */
        private val points = ArrayList<geo.GeoPoint>()
        /**
         * Thinned lists keyed by zoom alone, filled lazily by getSegments.
         */
        private val perZoom = HashMap<Int, ArrayList<geo.GeoPoint>>()
        /**
         * Stays null until fill has seen at least one point.
         */
        private var bounds: geo.BoundingBox? = null

        /**
         * Volatile, so a thread that did not run fill still sees the flag once fill is done.
         */
        @Volatile
        private var ready = false

        fun isReady() = ready

        fun getBounds() = bounds

        fun fill(newPoints: List<geo.GeoPoint>, listener: Listener) {
            synchronized(this) {
                // The previous group is locked while its points are copied, so its list is read in
                // one piece.
                if (append && previous != null) synchronized(previous) { points.addAll(previous.points) }
                points.addAll(newPoints)
                if (points.isNotEmpty()) {
                    // The constructor order is north, east, south, west: the largest latitude and
                    // longitude, then the smallest.
                    bounds = geo.BoundingBox(points.maxOf { it.lat }, points.maxOf { it.lon }, points.minOf { it.lat }, points.minOf { it.lon })
                }
                ready = true
            }
            // The listener is called outside the lock, on the thread that ran fill.
            listener.onLoaded(this)
        }

        /**
         * Synchronized so the points and the cache are not read while fill writes them. The list
         * cached for a zoom is returned to later calls whatever scale they pass.
         */
        @Synchronized
        fun getSegments(zoom: Int, scale: Float): ArrayList<geo.GeoPoint> = perZoom.getOrPut(zoom) {
            // Width of the whole world in pixels: at zoom 3 and scale 1 that is 256 × 8 = 2048.
            val worldPx = 256.0 * (1L shl zoom) * scale
            val m = com.miberen.mapapp.TileMath()
            val out = ArrayList<geo.GeoPoint>()
            var lx = 0.0
            var ly = 0.0
            points.forEachIndexed { i, p ->
                val x = m.lonToTileX(p.lon, 0, 1) * worldPx
                val y = m.latToTileY(p.lat, 0, 1) * worldPx
                // A point is kept if it lies at least 2 pixels from the last kept one, and the
                // first and last points always stay. A point 1.5 pixels from the last kept point
                // is dropped, and the next distance is still measured from that kept point.
                if (i == 0 || i == points.size - 1 || kotlin.math.hypot(x - lx, y - ly) >= 2) {
                    out.add(p)
                    lx = x
                    ly = y
                }
            }
            out
        }
    }
}
