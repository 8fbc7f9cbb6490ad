/*
 * Defines the cache type that layer providers hand out, plus its default. The default passes every
 * TileCache call to a MemoryTileCache sized to the screen.
 */
package com.miberen.mapapp

import android.content.Context

/**
 * A tile cache that a layer provider hands out (CamapsMapAppSpecifics.getOrCreateCache).
 */
interface CacheProvider : TileCache

/**
 * The provider's tile cache: tiles kept in memory. [key] and [secKey] name the cache (the
 * provider's tile cache key resources).
 */
class DefaultCacheProvider(
    ctx: Context,
    val key: String,
    val secKey: String,
) : CacheProvider, TileCache by MemoryTileCache(ctx.resources.displayMetrics.run { tilesPerScreen(widthPixels, heightPixels) }) {

    // Integer division: for a 1080 × 1920 screen, (1080/256 + 2) × (1920/256 + 2) = (4 + 2) × (7 +
    // 2) = 54 tiles.
    private companion object {
        /** Tiles of 256 px that cover the screen, with a border of one tile. */
        fun tilesPerScreen(w: Int, h: Int) = (w / 256 + 2) * (h / 256 + 2)
    }
}
