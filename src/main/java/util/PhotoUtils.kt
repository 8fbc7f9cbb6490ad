package util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import java.io.File
import java.security.MessageDigest

/**
 * Photo files and the intents that open, share and pick photos.
 */
object PhotoUtils {

    /** The EXIF fields that [getExifDescription] lists, in this order, when the photo has them. */
    private val EXIF_TAGS = arrayOf(
        ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
        ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH, ExifInterface.TAG_ORIENTATION,
        ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
        ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH, ExifInterface.TAG_GPS_ALTITUDE
    )

    /**
     * @return the existing local file of a file: uri, or null for any other uri
     */
    fun getFileFromUri(ctx: Context, uri: Uri): File? {
        if (uri.scheme != ContentResolver.SCHEME_FILE) return null
        return uri.path?.let { File(it) }?.takeIf { it.isFile }
    }

    fun getLocalFile(ctx: Context, uri: Uri): File? = getFileFromUri(ctx, uri)

    /**
     * Opens the photo in another app that views images.
     */
    fun openPhoto(activity: Activity, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
        activity.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /**
     * Hands the photo, as a JPEG stream, to another app.
     */
    fun sharePhoto(activity: Activity, uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
        activity.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /**
     * @return one "tag: value" line for each field of [EXIF_TAGS] that the photo has, then its
     * GPS position
     */
    fun getExifDescription(ctx: Context, exif: ExifInterface): String {
        val sb = StringBuilder()
        for (tag in EXIF_TAGS) {
            exif.getAttribute(tag)?.let { sb.append(tag).append(": ").append(it).append('\n') }
        }
        exif.latLong?.let { sb.append("GPS: ").append(it[0]).append(", ").append(it[1]).append('\n') }
        return sb.toString().trimEnd()
    }

    /**
     * Lets the user pick an image; the fragment gets its uri in onActivityResult under [requestCode].
     */
    @Suppress("DEPRECATION")
    fun pickPhoto(fragment: Fragment, requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * @return the cache file for the thumbnail of [uri], named [prefix] and a digest of the uri;
     * null when the app has no cache folder
     */
    fun getThumbFile(ctx: Context, prefix: String, uri: Uri): File? {
        val dir = ctx.cacheDir ?: return null
        val digest = MessageDigest.getInstance("SHA-1").digest(uri.toString().toByteArray())
        return File(dir, prefix + digest.joinToString("") { "%02x".format(it) } + ".jpg")
    }
}
