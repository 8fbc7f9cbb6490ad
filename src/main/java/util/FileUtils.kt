/*
 * Static helpers on file names and folders. The name helpers all rest on getExtension, which
 * counts as an extension only the text after the last dot of the last path part.
 */
package util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * File names, copies and checks on folders.
 */
object FileUtils {

    /**
     * @return the extension of a file name without its dot, or null when it has none
     */
    fun getExtension(fileName: String?): String? {
        if (fileName == null) return null
        val dot = fileName.lastIndexOf('.')
        // Null for "a.b/c" (the dot lies in a folder), for "name." and for a name without a dot;
        // "x.tar.gz" gives "gz" and ".bashrc" gives "bashrc".
        return if (dot < 0 || dot < fileName.lastIndexOf('/') || dot == fileName.length - 1) null
        else fileName.substring(dot + 1)
    }

    fun getFileExtension(f: File): String? = getExtension(f.name)

    /**
     * @return the file's path with its extension replaced by (or, without one, extended with) [ext]
     */
    fun getPathWithExtension(f: File, ext: String): String {
        val path = f.absolutePath
        val old = getExtension(f.name)
        // The old extension and its dot are cut off: /d/a.gpx with "kml" gives /d/a.kml, and /d/a
        // gives /d/a.kml.
        val base = if (old == null) path else path.substring(0, path.length - old.length - 1)
        return "$base.$ext"
    }

    /**
     * Replaces every character that is not allowed in a file name on common file systems.
     */
    fun toSafeName(name: String): String = name.trim().replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_")

    /**
     * Copies the stream into [dest] (creating its folder) and closes the stream.
     */
    @Throws(IOException::class)
    fun copy(input: InputStream, dest: File) {
        dest.parentFile?.mkdirs()
        // Both streams are closed even on failure, and an existing dest is overwritten.
        input.use { i -> dest.outputStream().use { o -> i.copyTo(o) } }
    }

    /**
     * Deletes everything inside [dir]; the folder itself stays.
     */
    @Throws(IOException::class)
    fun clearDirectory(dir: File) {
        // listFiles gives null for a path that is not a readable folder.
        val children = dir.listFiles() ?: throw IOException("Not a readable directory: $dir")
        for (c in children) {
            // Stops at the first child it cannot delete, with the earlier ones already gone.
            if (!c.deleteRecursively()) throw IOException("Could not delete $c")
        }
    }

    /**
     * True when a file can be created and deleted in [dir].
     */
    fun isWritable(dir: File): Boolean {
        if (!dir.isDirectory) return false
        return try {
            val probe = File.createTempFile("probe", ".tmp", dir)
            // The result is whether the probe file could also be deleted.
            probe.delete()
        } catch (e: IOException) {
            false
        }
    }

    fun isWritableDir(dir: File): Boolean = isWritable(dir)

    /**
     * File.usableSpace is 0 for a path that names no partition.
     */
    fun freeSpace(dir: File): Long = dir.usableSpace

    /**
     * Hands each file below [dir] (or [dir] itself, if it is a file) to [cb] until it is cancelled.
     */
    fun walkFiles(dir: File, cb: helpers.FileWalker.Callback) = helpers.FileWalker.walk(dir, cb)

    /**
     * @return the local path that a file: or content: URI stands for, or null when there is none
     */
    fun resolveFilePath(ctx: Context, uri: Uri): String? {
        return when (uri.scheme) {
            // A URI without a scheme is taken as a plain path.
            null, ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> ctx.contentResolver.query(uri, null, null, null, null)?.use { c ->
                val col = c.getColumnIndex("_data")
                // Null when the provider returns no cursor, no "_data" column or no rows.
                if (col >= 0 && c.moveToFirst()) c.getString(col) else null
            }
            else -> null
        }
    }
}
