/*
 * Describes a tile cache of JPEG tiles whose default bounds are Canada and whose fallback bounds
 * are North America. Its visibility rule skips the bounds test below zoom 8. From zoom 8 up, a
 * tile is kept only if the base-class check finds it within Canada, Alaska or the contiguous US
 * boxes. The legend shows the layer options together with an HTML legend and its images.
 * Subclasses pass their own label, cache name, maximum zoom and id through the primary
 * constructor.
 */
package com.miberen.mapapp

import geo.BoundingBox
import res.MapProvider
import android.content.Context

/**
 * For usage with canadian topos by matrix.
 */
open class CanMatrixTileCacheInfo(
    labelResId: Int,
    localCache: String,
    maxZoom: Int,
    atlId: String
) :
    BaseTileCacheInfo(labelResId, localCache, ".jpg", maxZoom, atlId) {

    /**
     * No-argument form: label labelCanMatrix, local cache "AtlTopoCA", maximum zoom 15, id
     * "canmtx".
     */
    constructor() : this(MapProvider.labelCanMatrix, "AtlTopoCA", 15, "canmtx")

    override fun getUuid() = "016ab607-38c8-4e8c-88ac-2d376eb74290"

    override var defaultMatrix = BoundsProvider.getCanada()
    override val fallbackMatrix: BoundingBox = BoundsProvider.getNorthAmerica()

    override fun isTileVisible(tileX: Long, tileY: Long, zoomLevel: Int): Boolean {
        // Lower zoom levels are always visible.
        if (zoomLevel < 8) return true

        // Example: a tile at zoom 7 returns true before this line is reached; the same tile at
        // zoom 8 is visible only if the base check accepts it for one of the three boxes.
        return super.isTileWithinBounds(
            tileX,
            tileY,
            zoomLevel,
            BoundsProvider.getCanada(),
            BoundsProvider.getAlaska(),
            BoundsProvider.getContiguousUs()
        )
    }

    override fun getLegendItems(ctx: Context): List<LegendItem> {
        return listOf(
            LayerOverlays.LayerOverlayConfig(layerSettings = getLayerOptions(ctx)),
            LegendItem.LegendOverlayConfig(
                "legend.html",
                "topo_legend_1_2.jpg",
                "topo_legend_2_2.jpg",
                "bg_gray_seamless.png"
            )
        )

    }

    override fun getLayerOptions(ctx: Context) = TiledMapLayer.TiledLayerOptions(
        MapProvider.descCanMatrix
    )

}
