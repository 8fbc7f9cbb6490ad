/*
 * Holds one map-file search hit: its name, url and size, and a bounding box given as minimum and
 * maximum latitude and longitude.
 */
package com.miberen.mapapp

import util.log

import org.json.JSONException
import org.json.JSONObject

/**
 * The data aggregator for a single found result.
 */
data class MFSearchResult(val name: String, val url: String, val size: Long, val minLat: Double, val minLon: Double,
                          val maxLat: Double, val maxLon: Double) {

    companion object {

        /**
         * Returns null instead of throwing when any of the seven keys is missing or has the wrong
         * type. The exception is logged, so a caller can skip a bad entry and keep the rest.
         */
        fun fromJson(json: JSONObject): MFSearchResult? {
            try {
                val name = json.getString("name")
                val url = json.getString("url")
                val size = json.getLong("size")
                val minLat = json.getDouble("minLat")
                val minLon = json.getDouble("minLon")
                val maxLat = json.getDouble("maxLat")
                val maxLon = json.getDouble("maxLon")
                return MFSearchResult(name, url, size, minLat, minLon, maxLat, maxLon)
            } catch (e: JSONException) {
                e.log()
            }
            return null
        }
    }
}
