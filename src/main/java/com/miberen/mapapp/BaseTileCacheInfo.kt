/*
 * Adds coverage and zoom rules to MapLayerBase: the reported bounds are defaultMatrix, and the
 * maximum zoom is the source's plus overzoomLevels. Tiles can be tested against several boxes at
 * once, matching if any box overlaps.
 */
package com.miberen.mapapp

import android.content.Context
import geo.BoundingBox

/**
 * Base of the Canadian topo layers: the tile matrix covers [defaultMatrix]; the source's maximum
 * zoom can be passed by [overzoomLevels]; a legend describes the map.
 *
 * @param labelRes the string resource of the label.
 * @param atlId    the layer's id at the layer-URL service.
 */
abstract class BaseTileCacheInfo(labelRes: Int, localCache: String, ext: String, maxZoom: Int, atlId: String) :
    MapLayerBase(labelRes, localCache, ext, maxZoom, atlId) {

    /**
     * The area the layer's tiles cover.
     */
    open var defaultMatrix: BoundingBox = BoundingBox.world()

    /**
     * A wider area around [defaultMatrix].
     */
    open val fallbackMatrix: BoundingBox = BoundingBox.world()

    /**
     * The legend starts out shown.
     */
    var isLegendVisible = true

    /**
     * Zoom levels shown beyond the source's maximum.
     */
    var overzoomLevels = 0

    var minorVersion = 0

    /**
     * Follows defaultMatrix, so a subclass that reassigns it also changes the reported bounds.
     */
    override fun getBounds(): BoundingBox = defaultMatrix

    /**
     * A source maximum of 16 with overzoomLevels 2 reports 18.
     */
    override fun getMaxZoom(): Int = super.getMaxZoom() + overzoomLevels

    /**
     * True if the tile overlaps any of the [bounds] boxes.
     */
    protected fun isTileWithinBounds(x: Long, y: Long, zoom: Int, vararg bounds: BoundingBox): Boolean =
        bounds.any { isTileInBounds(it, x, y, zoom) }

    /**
     * Layers without a legend keep this empty list.
     */
    open fun getLegendItems(ctx: Context): List<LegendItem> = emptyList()
}
