package util

import android.location.Location
import geo.GeoPoint
import java.util.Locale

/**
 * Numbers as the app writes them into URLs and files (dot decimals whatever the locale), the
 * normalized range of coordinates, and distances along a route in metres.
 */
object NumberFormatter {

    /** Up to six decimals, no exponent, trailing zeros dropped. */
    fun format(value: Double): String =
        String.format(Locale.ROOT, "%.6f", value).trimEnd('0').trimEnd('.')

    fun formatCoordinate(value: Double): String = format(value)

    fun formatAltitude(value: Double): String = String.format(Locale.ROOT, "%.1f", value)

    /** A latitude clamped to -90..90. */
    fun formatLatitude(lat: Double): Double = lat.coerceIn(-90.0, 90.0)

    /** A longitude wrapped into -180..180. */
    fun formatLongitude(lon: Double): Double {
        if (lon in -180.0..180.0) return lon
        return ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0
    }

    /** The length of the route through all its points. */
    fun totalDistance(route: List<GeoPoint>): Double = remainingDistance(route, 0)

    /** The length of the route from its point [index] to its end. */
    fun remainingDistance(route: List<GeoPoint>, index: Int): Double {
        val result = FloatArray(1)
        var sum = 0.0
        for (i in maxOf(index, 0) until route.size - 1) {
            val a = route[i]
            val b = route[i + 1]
            Location.distanceBetween(a.lat, a.lon, b.lat, b.lon, result)
            sum += result[0]
        }
        return sum
    }
}
