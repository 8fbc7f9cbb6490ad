package geo

/**
 * A tile's column and row at one zoom level.
 */
data class TileKey(val x: Long, val y: Long)
