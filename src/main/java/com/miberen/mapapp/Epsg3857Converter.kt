/*
 * Converts projected x/y into a geographic point, writing the result into the caller's reused
 * GeoPoint and accepting every point.
 */
package com.miberen.mapapp

import geo.GeoPoint
import projection.Projector

class Epsg3857Converter() : PointFilter {

    private val CRS_URN = "urn:ogc:def:crs:EPSG::3857"

    private val projector = Projector()

    override fun accept(x: Double, y: Double, reuseGP: GeoPoint): Boolean {
        projector.toGeoPoint(x, y, reuseGP)
        return true
    }
}
