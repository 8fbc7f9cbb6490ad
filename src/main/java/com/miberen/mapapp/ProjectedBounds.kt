/*
 * A box of four numbers that round-trips through a comma-separated string.
 */
package com.miberen.mapapp

import java.util.Locale

/**
 * A box in projected coordinates (of a layer's CRS), kept as "minX,minY,maxX,maxY".
 */
class ProjectedBounds(val minX: Double, val minY: Double, val maxX: Double, val maxY: Double) {

    /**
     * Locale.US keeps '.' as the decimal mark, so commas in the text only ever separate values and
     * parse can read the string back.
     */
    fun serialize(): String = String.format(Locale.US, "%s,%s,%s,%s", minX, minY, maxX, maxY)

    companion object {
        /**
         * @return the bounds, or null for text that is not four numbers.
         */
        fun parse(s: String?): ProjectedBounds? {
            // A part that is not a number returns null from parse out of the map lambda; for
            // example '1,2,x,4' gives null, and '1,2,3' fails the size check.
            val v = s?.split(",")?.map { it.trim().toDoubleOrNull() ?: return null } ?: return null
            return if (v.size == 4) ProjectedBounds(v[0], v[1], v[2], v[3]) else null
        }
    }
}
