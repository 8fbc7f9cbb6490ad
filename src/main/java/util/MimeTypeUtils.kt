package util

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * MIME types of the files the app writes and shares, found by their extension.
 */
object MimeTypeUtils {

    private val types = mapOf(
        "gpx" to "application/gpx+xml",
        "kml" to "application/vnd.google-earth.kml+xml",
        "kmz" to "application/vnd.google-earth.kmz",
        "txt" to "text/plain",
        "csv" to "text/csv",
        "json" to "application/json",
        "geojson" to "application/geo+json",
        "pdf" to "application/pdf",
    )

    /** The type of the file [path] by its extension, or null when it has none or it is unknown. */
    fun getMimeType(path: String): String? {
        val ext = FileUtils.getExtension(path)?.lowercase(Locale.ROOT) ?: return null
        return types[ext] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    /** The type of the file at [uri] by its name's extension, else as its content provider tells. */
    fun getMimeType(ctx: Context, uri: Uri): String? =
        uri.lastPathSegment?.let { getMimeType(it) } ?: ctx.contentResolver.getType(uri)
}
