package projection

import geo.PointD
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan

/**
 * Spherical (web) Mercator, EPSG:3857: WGS84 latitude/longitude to metres.
 */
class CoordConverter {

    /**
     * Writes the EPSG:3857 x/y in metres of [lat]/[lon] into [out].
     */
    fun project(lat: Double, lon: Double, out: PointD): PointD {
        out.x = Math.toRadians(lon) * RADIUS
        out.y = ln(tan(PI / 4 + Math.toRadians(lat) / 2)) * RADIUS
        return out
    }

    private companion object {
        const val RADIUS = 6378137.0
    }
}
