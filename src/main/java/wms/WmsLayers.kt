package wms

/**
 * The names in a WMS LAYERS list.
 */
object WmsLayers {

    /**
     * "a, b,c" gives a, b and c.
     */
    fun parse(layerNames: String): List<String> = layerNames.split(',').map { it.trim() }.filter { it.isNotEmpty() }
}
