/*
 * Holds a stored track's id and segment count, both fixed at creation.
 */
package model

/**
 * What the track details screen needs to know of a stored track: its [id] and number of segments.
 */
class ThemeSettings(val id: Long, private val segmentCount: Int) {
    fun getSegmentCount() = segmentCount
}
