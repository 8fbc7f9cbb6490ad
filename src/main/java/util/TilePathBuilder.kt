package util

/**
 * Builds the path (or URL) of tile x, y at zoom z.
 */
interface TilePathBuilder {
    fun buildPath(x: Long, y: Long, z: Int): String
}

/**
 * The tile path layouts that the layers use.
 */
object TilePathBuilders {

    /**
     * The z/x/y layout: base + "z/x/y" + extension (base ends with its separator).
     */
    class Standard(private val base: String, private val ext: String?) : TilePathBuilder {
        override fun buildPath(x: Long, y: Long, z: Int) = "$base$z/$x/$y${ext ?: ""}"
    }
}
