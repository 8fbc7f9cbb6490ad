package com.miberen.mapapp

import geo.GeoPoint

/**
 * NZGD2000 / New Zealand Transverse Mercator 2000 (easting, northing) to WGS84, through the
 * app-wide [CoordinateProjector].
 */
class Epsg2193Converter : PointFilter {

    private val projector = CoordinateProjector.instance()
    private val buffer = DoubleArray(2)

    override fun accept(x: Double, y: Double, reuseGP: GeoPoint): Boolean {
        projector.transformCoordinates(projector.epsgSpec(2193), x, y, buffer, true)
        reuseGP.setLatLon(buffer[1], buffer[0])
        return true
    }
}
