/*
 * Keeps a tiled layer to an area. Tiles inside [bounds] count as cached by default, and tiles
 * outside are drawn from one bundled asset image. OutOfBoundsTileJob does that drawing in two
 * steps: render stores the loader and listener, then run decodes the asset, caches the bitmap,
 * reports the status and marks the tile done.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.BitmapFactory
import geo.BoundingBox

/**
 * A layer whose tiles are kept within its [bounds]: a tile outside is served as the one image in
 * the assets named [oobAssetName] ([OutOfBoundsTileJob], or [TileLoadTask] for tiles that are not
 * [cached][isTileCached]).
 */
abstract class CachedTileLayer(private val oobAssetName: String = "tile_oob_256.png") : TiledMapLayer() {

    /**
     * Starts as BoundingBox.world(), and only the class or its subclasses can assign it.
     */
    open var bounds: BoundingBox = BoundingBox.world()
        protected set

    /**
     * True while the layer still needs [initialize].
     */
    var needsInit = false

    fun isInBounds(x: Long, y: Long, zoom: Int) = isTileInBounds(bounds, x, y, zoom)

    /**
     * True if the tile lies within the layer's cache area; other tiles get the out-of-bounds image.
     */
    open fun isTileCached(x: Long, y: Long, zoom: Int) = isInBounds(x, y, zoom)

    override fun getAssetPath(): String = oobAssetName

    /**
     * Loads the out-of-bounds image of the assets as the tile.
     */
    class OutOfBoundsTileJob(ctx: Context, tile: MapTile, private val asset: String) : TileDrawer(tile) {
        private val assets = ctx.assets
        /**
         * These are set only by render and read by run, so render must come first or the lateinit
         * fields throw.
         */
        private lateinit var loader: TileLoader
        private lateinit var callback: TileLoadListener

        override fun render(tileLoader: TileLoader, loadCallback: TileLoadListener) {
            loader = tileLoader
            callback = loadCallback
        }

        override fun run() {
            try {
                val bmp = assets.open(asset).use { BitmapFactory.decodeStream(it) }
                // decodeStream gives null for data it cannot decode; then nothing is cached and
                // LoadFail is reported.
                if (bmp != null) loader.cacheBitmap(tile, TileResult(bmp))
                loader.notifyCallback(
                    callback,
                    if (bmp != null) TileLoadListener.LoadStatus.LoadSuccess else TileLoadListener.LoadStatus.LoadFail,
                    tile
                )
            } catch (e: Exception) {
                AppLogs.i(e)
                loader.notifyCallback(callback, TileLoadListener.LoadStatus.LoadFail, tile)
            } finally {
                loader.markDone(tile)
            }
        }
    }
}
