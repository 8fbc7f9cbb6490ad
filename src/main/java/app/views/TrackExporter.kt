package app.views

import android.content.Context
import model.Track
import java.io.File

/**
 * Writes a [Track] into a file of one format.
 */
interface TrackExporter {

    /** Writes [item] to [outFile] and returns it. */
    fun export(ctx: Context, outFile: File, item: Track): File
}
