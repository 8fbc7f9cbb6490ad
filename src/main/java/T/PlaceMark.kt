package T

/**
 * A place picked on the map or found by a search: a stored waypoint (type 1, with its id) or a
 * plain position with a name, a description and a label.
 */
class PlaceMark(
    val type: Int,
    val id: Long,
    val name: String,
    val lat: Double,
    val lon: Double,
    val description: String? = null,
    val label: String? = null
)
