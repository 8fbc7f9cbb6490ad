package com.miberen.mapapp

import model.ListItem

import res.StringRes

import util.FileUtils
import util.Logger
import util.MimeTypeUtils
import util.NumberFormatter
import util.UniqueIds
import util.readableMessage

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast

import java.util.Locale

/**
 * Helper/Util methods to share files.
 *
 */
object FileShareHelper {

    enum class ExportFormat {
        GPX, KML, KMZ, TCX, TEXT, CSV, JSON, GEOJSON, MIBEREN_WAYPOINT, PDF, APPLINK
    }

    /**
     * @param fileName The base file name.
     * @param format The export format
     * @return The correct file name (with or without extension).
     */
    fun withFormatExtension(fileName: String, format: ExportFormat): String {
        val existingExtension = FileUtils.getExtension(fileName)
        val extension = getExtension(format)

        // A name without an extension simply gets the format's extension appended, e.g. "track"
        // becomes "track.gpx".
        if (existingExtension == null) {
            return fileName + extension
        }
        // The existing extension comes without its dot, so "track.gpx" with GPX is kept as it is.
        // "track.txt" loses "txt" plus the dot (length + 1) and becomes "track.gpx".
        return if (!extension.endsWith(existingExtension)) {
            fileName.substring(0, fileName.length - existingExtension.length - 1) + extension
        } else fileName
    }

    /**
     * @param loc The location.
     * @return A Google Maps link to the [loc].
     */
    fun googleMapsLink(loc: Location): String {
        return "https://maps.google.com/maps?q=" + NumberFormatter.format(loc.latitude) + "," + NumberFormatter.format(loc.longitude)
    }

    /**
     * The name of the list.
     *
     * @param singular The singular of the list content.
     * @param plural The plural of the list content.
     * @return The calculated name of the list content.
     */
    fun pluralizedName(singular: String, plural: String, items: List<ListItem>): String {
        // A single item is named after itself. Several items get the count, the plural and a
        // unique id, e.g. "3_tracks_<id>", so two exports of the same count get different names.
        val calcName = if (items.size == 1) items[0].name() else "${items.size}_${plural}_${UniqueIds.next()}"

        // A single item with a blank name falls back to the singular plus a unique id. Only
        // non-blank names go through toSafeName.
        return if (calcName.isBlank()) "${singular}_${UniqueIds.next()}" else FileUtils.toSafeName(calcName)
    }

    /**
     * @param format The export format
     * @param singular The singular of the list content.
     * @param plural The plural of the list content.
     * @return The calculated name of the list content + extension.
     */
    fun buildFileName(
        format: ExportFormat,
        singular: String,
        plural: String,
        items: List<ListItem>,
    ): String {
        val extension = getExtension(format)
        // An empty list always yields "Empty" plus the extension, e.g. "Empty.gpx".
        if (items.isEmpty()) {
            return "Empty$extension"
        }

        val calcName = pluralizedName(singular, plural, items)
        // This keeps the extension from being doubled when the item name already ends with it.
        return if (!calcName.endsWith(extension)) "$calcName$extension" else calcName
    }

    /**
     * @return For GPX => ".gpx", for KMZ => ".kmz", e.g.
     */
    fun getExtension(format: ExportFormat): String {
        // Only the formats listed here have an extension. Any other format throws
        // IllegalArgumentException, which also reaches callers such as buildFileName and
        // withFormatExtension.
        return when (format) {
            ExportFormat.GPX -> ".gpx"
            ExportFormat.KML -> ".kml"
            ExportFormat.KMZ -> ".kmz"
            ExportFormat.TEXT -> ".txt"
            ExportFormat.CSV -> ".csv"
            ExportFormat.MIBEREN_WAYPOINT -> ".atlwpz"
            ExportFormat.JSON -> ".json"
            ExportFormat.GEOJSON -> ".geojson"
            ExportFormat.PDF -> ".pdf"
            else -> throw IllegalArgumentException("unknown format!")
        }
    }

    /**
     * Try to find the file format for the given [uri]
     */
    fun getFormatFromUri(ctx: Context, uri: Uri?): ExportFormat? {
        if (uri == null) return null

        val displayName: String? = try {
            when (uri.scheme) {
                // For content URIs the name is read from the provider's DISPLAY_NAME column in the
                // first row. A column index of -1 means the column is absent, which gives a null
                // name.
                ContentResolver.SCHEME_CONTENT -> {
                    ctx.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            if (index != -1) {
                                cursor.getString(index)
                            } else null
                        } else null
                    }
                }
                else -> uri.path
            }
        } catch (e: Exception) {
            // Query failures are logged and treated as an unknown format rather than thrown.
            Logger.error(e)
            return null
        }

        return try {
            val extension = FileUtils.getExtension(displayName) ?: return null
            // Locale.ROOT makes the lower-casing independent of the device language, so "GPX"
            // always matches "gpx". Only the formats listed here are recognised; any other
            // extension gives null.
            when (extension.lowercase(Locale.ROOT)) {
                "atlwpz" -> ExportFormat.MIBEREN_WAYPOINT
                "geojson" -> ExportFormat.GEOJSON
                "csv" -> ExportFormat.CSV
                "gpx" -> ExportFormat.GPX
                "kml" -> ExportFormat.KML
                "kmz" -> ExportFormat.KMZ
                else -> null
            }
        } catch (e: Exception) {
            Logger.error(e)
            null
        }
    }

    /**
     * @return The format name, e.g GPX, based on the format param.
     */
    fun getFormatName(ctx: Context, format: ExportFormat): String {
        return when (format) {
            ExportFormat.GPX -> "GPX"
            ExportFormat.KML -> "KML"
            ExportFormat.KMZ -> "KMZ"
            ExportFormat.TEXT -> ctx.getString(StringRes.text)
            ExportFormat.CSV -> "CSV"
            ExportFormat.MIBEREN_WAYPOINT -> "MIBEREN Waypoint"
            ExportFormat.JSON -> "JSON"
            ExportFormat.GEOJSON -> "GeoJSON"
            ExportFormat.PDF -> "PDF"
            ExportFormat.APPLINK -> "AppLink"
            else -> throw IllegalArgumentException("unknown format!")
        }
    }

    /**
     * @return Always false; viewing a URI is not supported.
     */
    fun isViewable(ctx: Context, uri: Uri): Boolean {
        return false
    }

    /**
     * @return If the mime-type of the file can potentially be shared.
     */
    fun canShareFile(ctx: Context, fPath: String): Boolean {
        val mimeType = MimeTypeUtils.getMimeType(fPath) ?: return false
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
        }

        // Non-null only when some installed activity handles ACTION_SEND for this mime type. An
        // unknown mime type has already returned false above.
        val resInfos = intent.resolveActivityInfo(ctx.packageManager, 0)
        return resInfos != null
    }

    /**
     * Try to open a file with the viewer of the device.
     */
    fun openFile(ctx: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, MimeTypeUtils.getMimeType(ctx, uri) ?: "*/*")
            // NEW_TASK allows starting from a non-Activity context. The read grant lets the viewer
            // open a content URI.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }

        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no viewer is installed, the user sees a toast instead of a crash.
            Toast.makeText(ctx, e.readableMessage(), Toast.LENGTH_LONG).show()
            Logger.error(e)
        }
    }

    /**
     * Start an intent to share simple text.
     *
     * @param ctx The context
     * @param chooserTitle The name of the app chooser.
     * @param subject The subject.
     * @param text The text itself.
     */
    fun shareText(ctx: Context, chooserTitle: String, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"

        // A service shares too; outside an activity the chooser needs a task of its own.
        ctx.startActivity(Intent.createChooser(intent, chooserTitle).apply { if (ctx !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
    }

    /** File sharing */

    /**
     * Share a file. The mime type will be calculated from the URI.
     */
    fun shareFile(ctx: Context, uri: Uri, chooserTitle: String) {
        shareFileWithText(ctx, uri, chooserTitle, null, null, MimeTypeUtils.getMimeType(ctx, uri))
    }

    /**
     * Share the file denoted by [uri].
     *
     * @param ctx The context.
     * @param uri The uri of the file.
     * @param title The dialog title e.g. "Share..."
     * @param subject The subject.
     * @param text The text.
     */
    fun shareFileWithText(ctx: Context, uri: Uri, title: String?, subject: String?, text: String?, mimeType: String?) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = mimeType

            subject?.let {
                putExtra(Intent.EXTRA_SUBJECT, it)
            }

            text?.let {
                putExtra(Intent.EXTRA_TEXT, it)
            }

            // This sets the data URI, which the read-permission flag applies to. EXTRA_STREAM
            // carries the same URI for ACTION_SEND receivers.
            setDataAndType(uri, mimeType)
            putExtra(Intent.EXTRA_STREAM, uri)
        }

        try {
            val pickerIntent = Intent.createChooser(intent, title)
            // The grant is repeated on the chooser intent so that it reaches the target picked by
            // the user.
            pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (ctx !is Activity) pickerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(pickerIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(ctx, e.readableMessage(), Toast.LENGTH_SHORT).show()
            Logger.error(e)
        }
    }
}
