/*
 * Measures ground distance in metres between a GeoPoint and a latitude/longitude pair with
 * Location.distanceBetween; the result buffer is shared by all calls.
 */
package Y

import android.location.Location
import geo.GeoPoint

/**
 * Distances on the WGS84 ellipsoid.
 */
class DistanceCalculator {

    private val result = FloatArray(1)

    /** Metres from [p] to [lat], [lon]. */
    fun distanceTo(p: GeoPoint, lat: Double, lon: Double): Double {
        Location.distanceBetween(p.lat, p.lon, lat, lon, result)
        return result[0].toDouble()
    }
}
