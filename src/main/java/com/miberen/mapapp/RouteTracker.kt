/*
 * Follows a position along an ordered list of route points, holding one current target. update
 * drops inaccurate fixes and advances the target once the position is within 25 m of it. Otherwise
 * it feeds the distance into an ApproachDetector, and when that shows a steady increase it jumps
 * to the nearest later point. Remaining distance is recomputed whenever the index moves. Reaching
 * the target while on the last segment marks the tracker finished.
 */
package com.miberen.mapapp

import Y.DistanceCalculator
import geo.GeoPoint
import util.Logger
import util.NumberFormatter
import android.location.Location

/**
 * This class detects when the "active" point of a route is reached and advances the target accordingly.
 *
 */
class RouteTracker(private val route: ArrayList<GeoPoint>) {

    /**
     * An approach detection helper.
     */
    private class ApproachDetector {

        // 1 = moving away, 2 = moving towards
        var trend: Int = 0
            private set
        var trendCount = 0
            private set
        private var lastDistance = -1.0
        private var minDistance = 0.0

        /**
         * The first reading only sets the baseline. After that, changes of 10 m or less are
         * ignored and do not move lastDistance, so slow drift builds up until it passes the
         * threshold. For example, 200 then 185 gives delta 15, so trend becomes 2 with count 0; a
         * later reading of 196 gives delta -11, so trend becomes 1 with count 0.
         */
        fun update(distanceTo: Double) {
            if (lastDistance == -1.0) {
                minDistance = distanceTo
                lastDistance = distanceTo
                return
            } else {
                val delta = lastDistance - distanceTo
                Logger.debug("delta: $delta")
                if (delta > 10) {
                    if (trend == 2) {
                        trendCount++
                    } else {
                        trend = 2
                        trendCount = 0
                    }
                    lastDistance = distanceTo
                } else if (delta < -10) {
                    if (trend == 1) {
                        trendCount++
                    } else {
                        trend = 1
                        trendCount = 0
                    }

                    lastDistance = distanceTo
                }
                if (distanceTo < minDistance) {
                    minDistance = distanceTo
                }
                Logger.debug(if (trend == 1) "moving away" else "moving towards")
            }
        }

        companion object {

        }
    }

    private val routeSize: Int = route.size
    private val distanceCalc: DistanceCalculator
    private var index = 0
    private var approach: ApproachDetector? = null
    private var nearestApproach: ApproachDetector? = null
    var target: GeoPoint? = null
        private set
    private var afterNext: GeoPoint? = null
    private val end: GeoPoint
    var totalDistance = 0.0
        private set
    var remainingDistance = 0.0
        private set

    private var lastLocation: Location? = null


    private var finished: Boolean = false

    private var onLastSegment: Boolean = false

    /**
     * route[0] needs at least one point; an empty list throws IndexOutOfBoundsException.
     */
    init {
        this.distanceCalc = DistanceCalculator()
        this.target = route[0]
        this.end = route[route.size - 1]
        this.totalDistance = NumberFormatter.totalDistance(route)
        this.remainingDistance = totalDistance
    }

    val label: String
        get() {
            val wp = target
            if (wp != null) {
                val label = wp.getAttribute("label")
                if (label != null) return label
            }
            return (index + 1).toString()
        }

    /**
     * Scans only points after the current index, so it returns null when the index is already at
     * the last point.
     */
    private fun findNearest(location: Location): GeoPoint? {
        val lat = location.latitude
        val lon = location.longitude
        var nearest: GeoPoint? = null
        var distance = Int.MAX_VALUE.toDouble()

        for (i in this.index + 1 until routeSize) {
            val tmp = route[i]
            val calcDist = distanceCalc.distanceTo(tmp, lat, lon)
            if (calcDist < distance) {
                nearest = tmp
                distance = calcDist
            }
        }
        return nearest
    }

    private fun isAtLast(): Boolean {
        return index == routeSize - 1
    }

    private fun checkApproach(location: Location, distance: Double): Boolean {
        var positive = false

        if (approach == null) {
            approach = ApproachDetector()
        }
        approach!!.update(distance)
        // trendCount restarts at 0 whenever the trend flips, so this needs three consecutive moves
        // away of over 10 m each before it reports true.
        if (approach!!.trend == 1 && approach!!.trendCount >= 2) {
            positive = true
        }
        return positive
    }

    private fun advance() : Boolean {
        // Moves the index to routeSize - 2 at most. With 5 points, index 2 goes to 3, and at index
        // 3 the method returns false. afterNext is the point after the new target only while the
        // index stays below routeSize - 2; otherwise it is null.
        if (this.index < routeSize - 2) {
            this.target = route[++this.index]
            approach = null
            nearestApproach = null
            afterNext = if (this.index < routeSize - 2) {
                route[this.index + 1]
            } else {
                null
            }
            updateRemaining()
            return true
        }
        return false
    }

    private fun jumpTo(location: Location) : Boolean {
        val nearest = findNearest(location)
        if (nearest != null) {
            // indexOf returns the first equal point, so a later point that also appears at or
            // before the current index causes no jump.
            val idx = route.indexOf(nearest)
            if (idx > this.index) {
                this.target = nearest
                this.index = idx
                approach = null
                nearestApproach = null
                afterNext = if (this.index < routeSize - 2) {
                    route[this.index + 1]
                } else {
                    null
                }
                updateRemaining()
                return true
            }
        }
        return false
    }

    private fun updateRemaining() {
        remainingDistance = NumberFormatter.remainingDistance(route, index)
    }


    fun isFinished() : Boolean {
        return finished
    }

    /**
     * Returns true when the first usable fix is stored, when the target advances or jumps, or when
     * the route finishes. Returns false for a finished tracker, for fixes with a reported accuracy
     * worse than 150 m, and for fixes that change nothing.
     */
    fun update(loc: Location): Boolean {
        if (this.finished) {
            return false
        }

        if (loc.hasAccuracy() && loc.accuracy > 150.0f) {
            return false
        }

        val last = lastLocation
        if (last == null) {
            lastLocation = loc
            return true
        } else {
            val d = distanceCalc.distanceTo(target!!, loc.latitude, loc.longitude)
            lastLocation = loc
            // onLastSegment reflects the index left by the previous advance or jump, so reaching
            // the target at that point ends tracking instead of advancing.
            if (d <= 25.0) {
                if (onLastSegment) {
                    finished = true
                    return true
                }
                val rv = advance()
                onLastSegment = isAtLast()
                return rv
            } else if (checkApproach(loc, d)) {
                val rv = jumpTo(loc)
                onLastSegment = isAtLast()
                return rv
            }
        }

        return false
    }

    companion object
}
