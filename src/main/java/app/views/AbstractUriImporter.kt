/*
 * Opens the Uri's input stream through the context's ContentResolver and passes it, together with
 * bbox and options unchanged, to readFromStream, whose result is returned.
 */
package app.views

import model.Track
import android.content.Context
import android.net.Uri
import importer.ImportOptions

/**
 * Base for importers that read from a content [Uri].
 */
abstract class AbstractUriImporter : TrackImporter {

    override fun readFrom(ctx: Context, uri: Uri, bbox: List<Double>?, options: ImportOptions?): Track {
        val resolver = ctx.contentResolver
        val stream = resolver.openInputStream(uri)
        return readFromStream(ctx, stream, bbox, options)
    }
}
