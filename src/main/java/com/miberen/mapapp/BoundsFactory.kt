/*
 * Converts a raster's four corner points from the source spatial reference named in the JSON into
 * EPSG:4326 longitude and latitude, and returns the smallest axis-aligned box that holds all four.
 * Each corner goes through projUtil on its own, and then the minimum and maximum are taken on each
 * axis.
 */
package com.miberen.mapapp

import android.content.Context
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

/**
 * Creates a bounding box from the corner coordinates of a JSON object.
 */
class BoundsFactory(ctx: Context) {

    private val projUtil = ProjUtilGDAL(ctx)

    private fun maxOfFour(a: Double, b: Double, c: Double, d: Double) = max(max(a, b), max(c, d))
    private fun minOfFour(a: Double, b: Double, c: Double, d: Double) = min(min(a, b), min(c, d))

    /**
     * Return the bounding box of the passed in JSON data object.
     */
    fun parseBounds(initJSON: JSONObject): geo.BoundingBox {

        val corners = initJSON.getJSONObject("corners")

        val ul = corners.getJSONArray("ul")
        val ll = corners.getJSONArray("ll")
        val ur = corners.getJSONArray("ur")
        val lr = corners.getJSONArray("lr")

        val sSrs = initJSON.getString("s_srs")
        val ulLonLat = projUtil.transform(sSrs, "epsg:4326", ul.getDouble(0), ul.getDouble(1))
        val llLonLat = projUtil.transform(sSrs, "epsg:4326", ll.getDouble(0), ll.getDouble(1))
        val urLonLat = projUtil.transform(sSrs, "epsg:4326", ur.getDouble(0), ur.getDouble(1))
        val lrLonLat = projUtil.transform(sSrs, "epsg:4326", lr.getDouble(0), lr.getDouble(1))

        // Using the extremes of all four corners, rather than pairing ul with lr, keeps the box
        // correct when the projected footprint is rotated or skewed. A null transform result
        // throws here through the !! operator.
        val swLon = minOfFour(ulLonLat!![0], llLonLat!![0], urLonLat!![0], lrLonLat!![0])
        val neLon = maxOfFour(ulLonLat[0], llLonLat[0], urLonLat[0], lrLonLat[0])
        val swLat = minOfFour(ulLonLat[1], llLonLat[1], urLonLat[1], lrLonLat[1])
        val neLat = maxOfFour(ulLonLat[1], llLonLat[1], urLonLat[1], lrLonLat[1])

        return geo.BoundingBox(neLat, neLon, swLat, swLon)
    }
}
