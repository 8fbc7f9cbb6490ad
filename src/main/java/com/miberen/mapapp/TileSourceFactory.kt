package com.miberen.mapapp

/**
 * Makes a [TileSource] from its type name ("osm", "tms", "zyx", "google").
 */
object TileSourceFactory {

    /**
     * @return the source, or null for an unknown type.
     */
    fun create(type: String, baseUrl: String): TileProvider2? = when (type) {
        "osm" -> TileSource.OsmSource(baseUrl, null)
        "tms" -> TileSource.TmsSource(baseUrl, null)
        "zyx" -> TileSource.ZyxSource(baseUrl, null)
        "google" -> TileSource.GoogleSource(baseUrl, null)
        else -> null
    }
}
