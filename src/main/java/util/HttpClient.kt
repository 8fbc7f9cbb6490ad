/*
 * Sends a GET through HttpURLConnection with 10-second connect and read timeouts and reads the
 * body as text only for status 200. Any IOException, a timeout included, is logged at info level
 * and turned into code -1 with no body.
 */
package util

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Plain HTTP GET requests for the app's small JSON services.
 */
class HttpClient {

    /**
     * The answer to a request: its HTTP status code (-1 if there was no answer) and, for 200 (OK),
     * its body.
     */
    class Response(val code: Int, private val body: String?) {
        fun body(): String? = body
    }

    /**
     * Fetches [url]; a failed connection gives a response without a body.
     */
    fun execute(url: String): Response {
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = 10_000
                conn.readTimeout = 10_000
                // Reading the status code sends the request.
                val code = conn.responseCode
                Response(code, if (code == HttpURLConnection.HTTP_OK) conn.inputStream.bufferedReader().use { it.readText() } else null)
            } finally {
                // The connection is released whether or not the body could be read.
                conn.disconnect()
            }
        } catch (e: IOException) {
            Logger.i(e)
            Response(-1, null)
        }
    }

    /**
     * Lets callers write client[url].
     */
    operator fun get(url: String): Response = execute(url)
}
