/*
 * Implements Projection with the spherical Mercator formulas on a sphere of RADIUS metres, writing
 * into the given object instead of allocating a new one.
 */
package projection

import geo.GeoPoint
import geo.PointD
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.tan

/**
 * Spherical (web) Mercator, EPSG:3857.
 */
class Projector : Projection {

    /**
     * EPSG:3857 metres to WGS84, written into [reuse].
     */
    override fun toGeoPoint(x: Double, y: Double, reuse: GeoPoint): GeoPoint {
        reuse.setLatLon(Math.toDegrees(2 * atan(exp(y / RADIUS)) - Math.PI / 2), Math.toDegrees(x / RADIUS))
        return reuse
    }

    /**
     * WGS84 to EPSG:3857 metres, written into [out].
     */
    override fun project(lat: Double, lon: Double, out: PointD): PointD {
        // Example: longitude 180 gives x = π × 6378137 ≈ 20037508 m, and latitude 0 gives y = 0; y
        // grows without bound toward the poles.
        out.x = RADIUS * Math.toRadians(lon)
        out.y = RADIUS * ln(tan(Math.PI / 4 + Math.toRadians(lat) / 2))
        return out
    }

    private companion object {
        const val RADIUS = 6378137.0
    }
}
