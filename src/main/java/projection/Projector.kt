package projection

import geo.GeoPoint
import kotlin.math.atan
import kotlin.math.exp

/**
 * Spherical (web) Mercator, EPSG:3857.
 */
class Projector {

    /**
     * EPSG:3857 metres to WGS84, written into [reuse].
     */
    fun toGeoPoint(x: Double, y: Double, reuse: GeoPoint): GeoPoint {
        reuse.setLatLon(Math.toDegrees(2 * atan(exp(y / RADIUS)) - Math.PI / 2), Math.toDegrees(x / RADIUS))
        return reuse
    }

    private companion object {
        const val RADIUS = 6378137.0
    }
}
