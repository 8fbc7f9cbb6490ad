package model

/**
 * An entry of the app's item lists (tracks, waypoints), named by [name].
 */
interface ListItem {

    /** The name the item is listed and exported under. */
    fun name(): String
}
