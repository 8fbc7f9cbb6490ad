package com.miberen.mapapp

/**
 * The credits a layer shows for its data.
 */
object Attributions {

    /**
     * A credit text with an optional link.
     */
    open class Attribution(val text: String?, val url: String? = null)

    /**
     * A credit whose text is the layer's description ([TiledMapLayer.TiledLayerOptions]).
     */
    class AboutAttribution(val options: TiledMapLayer.TiledLayerOptions, url: String) : Attribution(null, url)

    /**
     * A link to the harbour legend of a sea chart.
     */
    class HarbourAttribution(url: String) : Attribution(null, url)
}
