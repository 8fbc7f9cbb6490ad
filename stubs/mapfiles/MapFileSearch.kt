package mapfiles

import org.json.JSONArray
import org.json.JSONObject
import java.net.URI

/**
 * Stand-in for the map-file search service (mapfiles.example), which can't be had here. [answer]
 * answers a /mfi/searchMFM?lat=..&lon=.. request with the map files of a small list whose box
 * holds the point: {"results": [{name, url, size, minLat, minLon, maxLat, maxLon}, ...]}. The
 * tile-server stand-in hands it the requests for the service's host (`TileServer(hosts, services = ...)`).
 */
object MapFileSearch {

    private class MapFile(val name: String, val size: Long, val minLat: Double, val minLon: Double, val maxLat: Double, val maxLon: Double)

    private val files = listOf(
        MapFile("nova-scotia", 62_000_000, 43.3, -66.5, 47.1, -59.6),
        MapFile("new-brunswick", 48_000_000, 44.5, -69.1, 48.1, -63.7),
        MapFile("quebec", 310_000_000, 44.9, -79.8, 62.6, -57.1),
        MapFile("ontario", 380_000_000, 41.6, -95.2, 56.9, -74.3),
        MapFile("british-columbia", 290_000_000, 48.2, -139.1, 60.0, -114.0),
    )

    /** The answer's JSON, or null (not found) for another path or without a point. */
    fun answer(uri: URI): String? {
        if (uri.path != "/mfi/searchMFM") return null
        val q = (uri.rawQuery ?: "").split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val lat = q["lat"]?.toDoubleOrNull() ?: return null
        val lon = q["lon"]?.toDoubleOrNull() ?: return null
        val results = JSONArray()
        files.filter { lat in it.minLat..it.maxLat && lon in it.minLon..it.maxLon }.forEach {
            results.put(
                JSONObject().put("name", it.name).put("url", "https://${uri.host}/maps/canada/${it.name}.map").put("size", it.size)
                    .put("minLat", it.minLat).put("minLon", it.minLon).put("maxLat", it.maxLat).put("maxLon", it.maxLon)
            )
        }
        return JSONObject().put("results", results).toString()
    }
}
