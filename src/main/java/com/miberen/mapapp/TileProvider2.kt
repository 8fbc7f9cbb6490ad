/*
 * Declares a URL scheme's base, suffix, name, zoom offset and zoom range around getTileUrl, which
 * builds each tile's address.
 */
package com.miberen.mapapp

/**
 * A tile server's URL scheme: builds the URL of tile (x, y, zoom).
 */
interface TileProvider2 {
    val baseUrl: String
    val suffix: String?
    val name: String

    /**
     * The zoom offset of the scheme (1 for quadkeys, which start at level 1).
     */
    val zoom: Int
    fun getMinZoom(zoom: Int): Int
    fun getMaxZoom(zoom: Int): Int
    fun getTileUrl(x: Long, y: Long, zoom: Int): String
}
