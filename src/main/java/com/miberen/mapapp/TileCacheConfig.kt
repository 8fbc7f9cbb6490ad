package com.miberen.mapapp

import android.content.Context
import java.io.File

/**
 * The settings of a [TileCacheManager]: threads, the callback for loaded tiles and the cache
 * roots (tiles of layers with [TiledMapLayer.isCacheIntern] go to [internalDir]).
 */
class TileCacheConfig(
    val context: Context,
    val threadCount: Int = 2,
    val tileLoadCallback: TileLoadListener? = null,
    val externalDir: File? = context.getExternalFilesDir(null)?.let { File(it, "tilecache") },
    val internalDir: File? = File(context.filesDir, "tilecache")
)
