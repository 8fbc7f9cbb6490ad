package com.miberen.mapapp

/**
 * One entry of a layer's legend.
 */
abstract class LegendItem {

    /**
     * A legend page: an HTML asset and the asset images it shows.
     */
    class LegendOverlayConfig(val html: String, vararg val assets: String) : LegendItem()
}

/**
 * The layer's description entry of a legend or overlay list.
 */
object LayerOverlays {

    /**
     * @param layerSettings the layer's description.
     * @param attribution   a link to the data's source.
     */
    class LayerOverlayConfig(
        val layerSettings: TiledMapLayer.TiledLayerOptions,
        val attribution: String? = null
    ) : LegendItem()
}
