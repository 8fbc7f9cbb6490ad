/*
 * Builds a layer's lookup URL from the configured base and fetches the answer over
 * HttpURLConnection. The caller parses the JSON and checks it with isValidResponse.
 */
package com.miberen.mapapp

import android.content.Context
import androidx.preference.PreferenceManager
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Client of the layer-URL service, which tells the tile URL of each online layer: the answer for a
 * layer is a JSON object whose "url" is that layer's tile server. The service's base URL is the
 * setting "atloweb_url" (default: the string atloweb_base_url).
 */
object AtlowebClient {

    /** The service's URL for [layer] (e.g. "osm"). */
    fun getLayerUrl(ctx: Context, layer: String): String {
        // A saved setting wins; the resource default is used only when none is saved.
        val base = PreferenceManager.getDefaultSharedPreferences(ctx)
            .getString("atloweb_url", null) ?: ctx.getString(R.string.atloweb_base_url)
        return base.trimEnd('/') + "/" + layer
    }

    /** The body of the answer to a GET of [url]; null unless the answer is 200 (OK). */
    fun fetch(ctx: Context, url: String): String? {
        // The cast holds for http and https URLs; any other scheme throws ClassCastException.
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            conn.setRequestProperty("User-Agent", ctx.packageName)
            // Reading the response code sends the request. Connection and read errors throw
            // instead of returning null.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            // The whole body is read as text in UTF-8, the default charset of Kotlin's
            // bufferedReader.
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on every path, including the early null return and thrown errors.
            conn.disconnect()
        }
    }

    /** Whether the answer names an http(s) URL for the layer. */
    fun isValidResponse(json: JSONObject): Boolean = json.optString("url").matches(Regex("https?://.+"))
}
