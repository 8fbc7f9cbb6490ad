/*
 * Holds one helper: the distance from a point to a segment, clamped to the segment's ends.
 */
package com.miberen.mapapp

import kotlin.math.hypot

/**
 * Small numeric helpers of the map's drawings.
 */
object MathUtils {

    /**
     * The distance of point [px], [py] from the segment from [ax], [ay] to [bx], [by].
     */
    fun distanceToSegment(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
        val dx = bx - ax
        val dy = by - ay
        val len = dx * dx + dy * dy
        val t = if (len == 0f) 0f else ((px - ax) * dx + (py - ay) * dy) / len
        // Example: p (1,1), a (0,0) and b (2,0) give t 0.5 and distance 1; a t above 1 measures to
        // b.
        val k = t.coerceIn(0f, 1f)
        return hypot(px - ax - k * dx, py - ay - k * dy)
    }
}
