package geocoder

import org.json.JSONObject
import java.net.URI
import java.net.URLDecoder
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Stand-in for the reverse geocoder (a Nominatim JSON service), which can't be had here. [answer]
 * answers a /reverse?lat=..&lon=.. request with the nearest place (by great-circle distance) of a
 * small table of Canadian places: its position, display name and "address" object. The tile-server
 * stand-in hands it the requests for the geocoder's host (`TileServer(hosts, services = ...)`).
 */
object ReverseGeocoder {

    private class Place(val lat: Double, val lon: Double, val address: Map<String, String>)

    private val places = listOf(
        Place(44.6488, -63.5752, mapOf("city" to "Halifax", "county" to "Halifax County", "state" to "Nova Scotia")),
        Place(45.4215, -75.6972, mapOf("city" to "Ottawa", "state" to "Ontario")),
        Place(46.8139, -71.2080, mapOf("city" to "Québec", "county" to "Capitale-Nationale", "state" to "Quebec")),
        Place(49.2827, -123.1207, mapOf("city" to "Vancouver", "county" to "Metro Vancouver", "state" to "British Columbia")),
        Place(62.4540, -114.3718, mapOf("city" to "Yellowknife", "state" to "Northwest Territories")),
    )

    /** The answer's JSON, or null (not found) for another path or without a position. */
    fun answer(uri: URI): String? {
        if (uri.path != "/reverse") return null
        /**
         * Only lat and lon are read: format and zoom are ignored, and the answer is always JSON,
         * while Nominatim defaults to XML.
         */
        val q = (uri.rawQuery ?: "").split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val lat = q["lat"]?.toDoubleOrNull() ?: return null
        val lon = q["lon"]?.toDoubleOrNull() ?: return null
        /**
         * Any position, however far away, gets the nearest place, where Nominatim answers an
         * error.
         */
        val place = places.minBy { distance(lat, lon, it.lat, it.lon) }
        val address = place.address + mapOf("country" to "Canada", "country_code" to "ca")
        return JSONObject()
            .put("lat", place.lat.toString())
            .put("lon", place.lon.toString())
            .put("display_name", address.values.filter { it != "ca" }.joinToString(", "))
            .put("address", JSONObject(address))
            .toString()
    }

    /** Kilometres between two positions (haversine). */
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = Math.PI / 180
        val h = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).pow(2)
        return 2 * 6371 * asin(sqrt(h))
    }
}
