package com.miberen.mapapp

/**
 * Simple memory cache.
 *
 * @param cacheSize the base size; the backing map is created with twice this value.
 */
class MemoryTileCache(
    cacheSize: Int,
) : TileCache {

    /**
     * Capacity is twice the given size; for example, 50 allows 100 entries.
     */
    private val lruMap = LruCache(cacheSize * 2)

    override fun putTile(key: String, bmp: TileResult) {
        // All access shares one lock on the map, including reads, which can update the LRU order.
        synchronized(lruMap) {
            lruMap[key] = bmp
        }
    }

    fun getTile(tileHash: String): TileResult? {
        return synchronized(lruMap) {
            lruMap[tileHash]
        }
    }

    override fun clear() {
        synchronized(lruMap) {
            // Each value is recycled before the map drops it.
            lruMap.values.forEach { it.recycle() }
            lruMap.clear()
            System.gc()
        }
    }
}
