/*
 * Keeps at most maxSize tile results in access order. Once an insert exceeds the limit, the least
 * recently used entry is recycled and evicted.
 */
package com.miberen.mapapp

/**
 * LRU cache.
 */
class LruCache(private val maxSize: Int) : LinkedHashMap<String, TileResult>(maxSize, 1.0f, true) {

    @Synchronized
    override fun removeEldestEntry(eldest: Map.Entry<String, TileResult>): Boolean {
        val result = size > maxSize
        if (result) {
            eldest.value?.recycle()
        }
        return result
    }
}
