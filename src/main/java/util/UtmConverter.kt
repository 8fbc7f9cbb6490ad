package util

import org.locationtech.proj4j.CRSFactory
import org.locationtech.proj4j.CoordinateTransformFactory
import org.locationtech.proj4j.ProjCoordinate
import kotlin.math.floor
import kotlin.math.roundToLong

/**
 * WGS84 positions as UTM text, e.g. "18T 445454 5030012": zone with latitude band, easting and
 * northing to the metre.
 */
class UtmConverter {

    /**
     * @throws IllegalArgumentException outside 80°S to 84°N.
     */
    fun convert(lat: Double, lon: Double): String {
        val p = project(lat, lon)
        return "${p.zone}${p.band} ${p.easting.roundToLong()} ${p.northing.roundToLong()}"
    }

    internal class Position(val zone: Int, val band: Char, val easting: Double, val northing: Double)

    internal companion object {
        private const val BANDS = "CDEFGHJKLMNPQRSTUVWXX"
        private val factory = CRSFactory()
        private val wgs84 = factory.createFromName("EPSG:4326")

        /**
         * The UTM position, with the zones widened for Norway and Svalbard.
         */
        fun project(lat: Double, lon: Double): Position {
            require(lat in -80.0..84.0 && lon in -180.0..180.0) { "Outside the UTM range: $lat, $lon" }
            var zone = floor((lon + 180) / 6).toInt() % 60 + 1
            if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12) zone = 32
            if (lat >= 72 && lon >= 0 && lon < 42) zone = if (lon < 9) 31 else if (lon < 21) 33 else if (lon < 33) 35 else 37
            val south = if (lat < 0) " +south" else ""
            val utm = factory.createFromParameters(null, "+proj=utm +zone=$zone$south +datum=WGS84 +units=m")
            val p = ProjCoordinate()
            CoordinateTransformFactory().createTransform(wgs84, utm).transform(ProjCoordinate(lon, lat), p)
            return Position(zone, BANDS[((lat + 80) / 8).toInt()], p.x, p.y)
        }
    }
}
