package layers

/**
 * The rows of the layers table ([LayerKeys]), each named by its [LayerId].
 */
object OverlayDao {

    /**
     * The _id of a row of the layers table.
     */
    data class LayerId(val id: Long)
}
