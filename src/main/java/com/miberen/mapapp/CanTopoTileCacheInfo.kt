/*
 * Narrows the matrix topo layer to the Canadian topo set: local cache "CanTopo", maximum zoom 14,
 * id "cantopo" and its own uuid. Tiles are checked against the Canada bounds alone, at every zoom
 * level. The legend is a single layer entry that carries an attribution.
 */
package com.miberen.mapapp

import geo.BoundingBox
import res.MapProvider
import android.content.Context

/**
 * Canadian topos (with bounds).
 */
class CanTopoTileCacheInfo :
    CanMatrixTileCacheInfo(
        labelResId = MapProvider.labelCanTopo,
        localCache = "CanTopo",
        maxZoom = 14,
        atlId = "cantopo"
    ) {

    override fun getUuid() = "ceaf3012-e4e0-46f9-bf75-84d2bb214fb9"

    override var defaultMatrix = BoundsProvider.getCanada()
    override val fallbackMatrix: BoundingBox = BoundsProvider.getNorthAmerica()

    /**
     * Unlike the parent, there is no low-zoom shortcut here, so a tile at zoom 3 outside the
     * Canada box is hidden as well.
     */
    override fun isTileVisible(tileX: Long, tileY: Long, zoomLevel: Int): Boolean {
        return super.isTileInBounds(BoundsProvider.getCanada(), tileX, tileY, zoomLevel)
    }

    override fun getLegendItems(ctx: Context) = listOf(
        LayerOverlays.LayerOverlayConfig(layerSettings = getLayerOptions(ctx), attribution = "https://www.nrcan.gc.ca")
    )

    override fun getLayerOptions(ctx: Context) = TiledMapLayer.TiledLayerOptions(
        MapProvider.descCanTopo
    )


}
