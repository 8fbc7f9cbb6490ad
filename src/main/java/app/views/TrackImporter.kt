/*
 * Declares two ways to read a Track: from a content Uri or from an opened stream, each with
 * optional bounds and import options.
 */
package app.views

import android.content.Context
import android.net.Uri
import importer.ImportOptions
import model.Track
import java.io.InputStream

/**
 * Reads a [Track] from a file of one format; [bbox] optionally limits what is read.
 */
interface TrackImporter {

    fun readFrom(ctx: Context, uri: Uri, bbox: List<Double>?, options: ImportOptions?): Track

    fun readFromStream(ctx: Context, stream: InputStream?, bbox: List<Double>?, options: ImportOptions?): Track
}
