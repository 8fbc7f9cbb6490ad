/*
 * Builds reverse geocoding request URLs and picks a place name from the address object of the
 * answer; it sends no request itself.
 */
package geocoding

import android.content.Context
import org.json.JSONObject
import util.NumberFormatter

/**
 * Client of the reverse geocoder, a Nominatim JSON service: [reverseGeocode] gives the request for
 * a position, whose answer names the place in its "address" object.
 */
class GeocoderClient(private val ctx: Context) {

    /**
     * The URL that asks for the address of the position, in the user's language.
     */
    fun reverseGeocode(lat: Double, lon: Double): String {
        // The language of the first configured locale, e.g. "de".
        val lang = ctx.resources.configuration.locales[0].language
        // The coordinates are rendered by `NumberFormatter.format`; zoom=10 is always sent as a
        // fixed query value.
        return "$BASE_URL?format=jsonv2&lat=${NumberFormatter.format(lat)}&lon=${NumberFormatter.format(lon)}" +
                "&zoom=10&accept-language=$lang"
    }

    /**
     * `pickLocationName` tries the keys in the given order. `optString` gives empty text for a
     * missing key, which counts as absent, so with keys "county", "state" and only a state
     * present, the state is returned.
     */
    companion object {
        private const val BASE_URL = "https://nominatim.openstreetmap.org/reverse"

        /**
         * The first of the given address parts (e.g. "county", "state") that the address holds, or null.
         */
        fun pickLocationName(address: JSONObject, vararg keys: String): String? =
            keys.firstNotNullOfOrNull { address.optString(it).ifEmpty { null } }
    }
}
