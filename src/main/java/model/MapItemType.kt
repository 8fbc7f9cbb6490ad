/*
 * Gives each item kind a stable int id, which fromId maps back.
 */
package model

/**
 * The kind of a map item, with the [id] it is parcelled and stored under.
 */
enum class MapItemType(val id: Int) {
    POINT(1),
    LINE(2),
    POLYGON(3);

    /**
     * fromId throws NoSuchElementException for an id no kind has.
     */
    companion object {
        /** The kind with the given [id]. */
        fun fromId(id: Int): MapItemType = values().first { it.id == id }
    }
}
