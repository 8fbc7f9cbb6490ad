/*
 * Turns a CRS84 pair, longitude x then latitude y, into a point by swapping the order, and accepts
 * every pair.
 */
package com.miberen.mapapp

import geo.GeoPoint

/**
 * OGC CRS84: WGS84 with the longitude first.
 */
class Crs84Converter : PointFilter {

    override fun accept(x: Double, y: Double, reuseGP: GeoPoint): Boolean {
        reuseGP.setLatLon(y, x)
        return true
    }
}
