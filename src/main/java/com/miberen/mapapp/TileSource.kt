/*
 * Builds tile image URLs for several map server addressing schemes from a base URL and an optional
 * suffix. Each subclass names its scheme and implements getTileUrl, which turns tile column x, row
 * y and zoom into a URL path or query. TmsSource flips the row and then hands off to an internal
 * OsmSource, while BingSource encodes the tile as a quadkey.
 */
package com.miberen.mapapp

import java.util.Locale
import kotlin.math.pow

/**
 * Helper class to provide tile sources.
 */
@Suppress("LeakingThis", "unused")
abstract class TileSource(override val baseUrl: String, final override val suffix: String?) : TileProvider2 {

    companion object Companion {
        /**
         * Adds a trailing slash if one is missing, so the zoom segment stays separate from the
         * base. Only OsmSource applies it, and TmsSource gets it through its internal OsmSource.
         */
        private fun normalizeBase(base: String): String {
            return if (!base.endsWith("/")) {
                "$base/"
            } else base
        }
    }

    override val zoom: Int = 0
    override fun getMinZoom(zoom: Int): Int = 0
    override fun getMaxZoom(zoom: Int): Int = 0

    class ZyxSource(baseUrl: String, suffix: String?) : TileSource(baseUrl, suffix) {

        override val name = "zyx"

        override fun getTileUrl(x: Long, y: Long, zoom: Int): String {
            val sb = StringBuilder(baseUrl)
            // The order is zoom/y/x, with the row before the column. The base URL is not
            // normalized here, so it must end with a separator itself.
            sb.append(zoom).append("/").append(y).append("/").append(x)
            if (suffix != null) {
                sb.append(suffix)
            }

            return sb.toString()
        }
    }

    class TmsSource(baseUrl: String, suffix: String?) : TileSource(baseUrl, suffix) {

        private val osmSource = OsmSource(baseUrl, suffix)

        override val name: String = "tms"

        override fun getTileUrl(x: Long, y: Long, zoom: Int): String {
            // Flips the row between top-origin and bottom-origin numbering: at zoom 3 there are 8
            // rows, so y = 1 becomes 8 - 1 - 1 = 6.
            val yy = (2.0.pow(zoom.toDouble()) - y - 1.0).toLong()
            return osmSource.getTileUrl(x, yy, zoom)
        }
    }

    class OsmSource(baseUrl: String, suffix: String?) : TileSource(normalizeBase(baseUrl), suffix) {

        override val name = "osm"

        override fun getTileUrl(x: Long, y: Long, zoom: Int): String {
            val sb = StringBuilder(baseUrl)
            sb.append(zoom).append("/").append(x).append("/").append(y)
            if (suffix != null) {
                sb.append(suffix)
            }

            return sb.toString()
        }
    }

    class GoogleSource(baseUrl: String, suffix: String?) : TileSource(baseUrl, suffix) {

        override val name: String = "google"

        override fun getTileUrl(x: Long, y: Long, zoom: Int): String {
            val sb = StringBuilder()
            // The parameters are appended directly, so the base must already end with ? or & to
            // form a valid query.
            sb.append(baseUrl).append("x=${x}").append("&y=${y}").append("&z=${zoom}")
            if (suffix != null) {
                sb.append(suffix)
            }

            return sb.toString()
        }
    }


    class BingSource(baseUrl: String, suffix: String?, localized: Boolean) : TileSource(baseUrl, suffix) {

        private val query: String?

        init {
            // The suffix comes first. The market parameter starts the query with ? when there is
            // no suffix and joins with & otherwise; a default locale of English, US adds
            // mkt=en-US. With neither, query is null and nothing is appended.
            val sb = StringBuilder()
            if (suffix != null) sb.append(suffix)
            if (localized) {
                val l = Locale.getDefault()
                sb.append(if (suffix == null) "?" else "&").append("mkt=").append(l.language).append("-").append(l.country)
            }

            query = if (sb.isNotEmpty()) sb.toString() else null
        }

        override val name: String = "bing"

        private val zoomOffset = 1

        /**
         * Overrides the base zoom value of 0 with 1.
         */
        override val zoom: Int
            get() = zoomOffset

        override fun getTileUrl(x: Long, y: Long, zoom: Int): String {
            val quadKey = toQuadKey(x, y, zoom)
            val sb = StringBuilder()
            sb.append(baseUrl).append(quadKey)
            query?.let {
                sb.append(it)
            }
            return sb.toString()
        }

        private fun toQuadKey(tileX: Long, tileY: Long, levelOfDetail: Int): String {
            val sb = StringBuilder()

            for (i in levelOfDetail downTo 1) {
                // shl binds more loosely than minus, so this is 1L shl (i - 1), and bits are
                // tested from the highest level down. For x = 3 and y = 5 at level 3, the digits
                // are 2, 1 and 3, giving the quadkey 213; level 0 gives an empty key.
                val one = 1L shl i - 1
                var digit = 0
                if (tileX and one != 0L) {
                    digit++//If the nth bit of X is 1, it adds 1
                }
                if (tileY and one != 0L) {
                    digit += 2//If the nth bit of Y is 1, it adds 2
                }
                sb.append(digit)
            }

            return sb.toString()
        }
    }
}
