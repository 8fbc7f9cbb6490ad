/*
 * Runs on the caller's thread, one zoom level at a time. For each level it turns the box into tile
 * index ranges, reports the range, queues the tiles and hands them to a fixed pool that shares one
 * TileExecutor. load runs on the pool's threads, fetches only tiles missing from the cache and
 * reports each one as done or failed. A level finishes before the next begins, and the pool and
 * executor are shut down when the run ends, even on an exception.
 */
package com.miberen.mapapp.lrt

import android.content.Context
import com.miberen.mapapp.ActivityHelper
import com.miberen.mapapp.MapTile
import com.miberen.mapapp.MemoryTileCache
import com.miberen.mapapp.TileCacheConfig
import com.miberen.mapapp.TileExecutor
import com.miberen.mapapp.TileLoadTask
import com.miberen.mapapp.TileMath
import com.miberen.mapapp.TiledMapLayer
import data.DownloadManager
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The bulk download job: fetches the tiles of a download's box, zoom level by zoom level from the
 * lowest, into the layer's tile cache through the tile pipeline (a [TileLoadTask] each, as the map
 * loads its tiles), at most the download's maxTiles (if set), and tells its listener about each
 * tile. Tiles already in the cache are not fetched again. The layer must be prepared
 * ([TiledMapLayer.prepare]).
 *
 * @param threads the number of tiles fetched at once.
 */
class BulkDownloadTask(
    ctx: Context,
    private val layer: TiledMapLayer,
    private val info: DownloadManager.DownloadInfo,
    private val listener: TileProgressListener?,
    private val threads: Int = 2
) : Runnable {

    /**
     * Told about the tiles of a download, from the download's threads.
     */
    interface TileProgressListener {
        /** The tile is queued. */
        fun addTile(tx: Long, ty: Long, z: Int)

        fun markTileFailed(tx: Long, ty: Long, z: Int)

        /** The tile is in the cache; [tfPath] is its file, if it has one. */
        fun removeTile(tx: Long, ty: Long, z: Int, tfPath: String?)

        /** The tiles of zoom [z] from ([tStartX], [tStartY]) to ([tEndX], [tEndY]), inclusive, follow. */
        fun beginZoom(z: Int, tStartX: Long, tStartY: Long, tEndX: Long, tEndY: Long)
    }

    private val appContext = ctx.applicationContext

    override fun run() {
        val box = info.boundingBox ?: return
        val executor = TileExecutor(appContext, TileCacheConfig(appContext, threads, externalDir = ActivityHelper.getRootDir(appContext)), MemoryTileCache(threads), threads)
        val pool = Executors.newFixedThreadPool(threads)
        val math = TileMath()
        // The tile budget across all levels; 0 or less means no limit. Example: with maxTiles 10,
        // a level of 4 tiles leaves 6, the next level of 9 tiles gets only its first 6, and the
        // loop then stops.
        var left = if (info.maxTiles > 0) info.maxTiles else Int.MAX_VALUE
        try {
            for (z in info.zoomMin..info.zoomMax) {
                if (left <= 0) break
                val x0 = math.lonToTileIndex(box.minLon, z, 256, true)
                val x1 = math.lonToTileIndex(box.maxLon, z, 256, true)
                // Tile rows grow southwards, so the top row comes from maxLat and the bottom row
                // from minLat.
                val y0 = math.latToTileIndex(box.maxLat, z, 256, true)
                val y1 = math.latToTileIndex(box.minLat, z, 256, true)
                // The full range is reported even when the budget cuts the level short.
                listener?.beginZoom(z, x0, y0, x1, y1)
                // Row by row, and left to right within a row, cut to the remaining budget.
                val tiles = (y0..y1).asSequence().flatMap { y -> (x0..x1).asSequence().map { x -> MapTile(layer, x, y, z) } }
                    .take(left).toList()
                left -= tiles.size
                tiles.forEach { listener?.addTile(it.x, it.y, z) }
                // invokeAll waits until every tile of this level has finished, so levels never
                // overlap; an exception inside a tile stays in its Future and is not rethrown
                // here.
                pool.invokeAll(tiles.map { Callable { load(executor, it) } })
            }
        } finally {
            pool.shutdown()
            executor.shutdown()
        }
    }

    private fun load(executor: TileExecutor, tile: MapTile) {
        // The same cache root, internal or external as the layer uses, is checked before and after
        // the fetch.
        val root = if (layer.isCacheIntern()) executor.internalDir else executor.externalDir
        // The fetch runs synchronously on this pool thread. The second check decides success, so a
        // tile that is already cached counts as done without a fetch.
        if (!tile.existsInCache(appContext, root)) TileLoadTask(appContext, executor, tile).run()
        if (tile.existsInCache(appContext, root)) {
            // The path is passed only when that file exists.
            listener?.removeTile(tile.x, tile.y, tile.zoom, tile.getFile(root)?.takeIf { it.exists() }?.path)
        } else {
            listener?.markTileFailed(tile.x, tile.y, tile.zoom)
        }
    }
}
