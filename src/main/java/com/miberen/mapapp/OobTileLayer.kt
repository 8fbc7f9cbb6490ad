package com.miberen.mapapp

import android.content.Context
import geo.BoundingBox

/**
 * Base for tile layers that use an out-of-bounds tile asset.
 */
abstract class OobTileLayer protected constructor(oobTileAssetName: String = "tile_oob_256.png") : CachedTileLayer(oobTileAssetName) {

    class OverlayInfo(
        val name: String?,
        private val bbox: BoundingBox,
        label: String,
        url: String?,
        minZoom: Int,
        maxZoom: Int,
        tileSize: Int = 256,
        private val details: String? = null
    ) : TiledMapLayer.InitConfig("", label, null, url, minZoom, maxZoom, tileSize, false, false)

    override fun getFallbackTileUrl(tileX: Long, tileY: Long, zoom: Int): String? = null
    override fun loadTiles(context: Context, prepareListener: TiledMapLayer.TileCallback): Boolean = true
    override fun getTileUrl(tileX: Long, tileY: Long, zoom: Int): String? = null

    protected var initialBbox: BoundingBox? = null

    /**
     * This layer is always offline and never downloadable, matching the null tile and fallback
     * URLs.
     */
    init {
        setOffline(true)
        setDownloadable(false)
    }

    /**
     * initialBbox is still null when this runs, so bounds start as the default box until a subclass
     * sets it.
     */
    override var bounds: BoundingBox = initialBbox ?: BoundingBox.createDefault()
        protected set
}
