/*
 * Shows a stored track by its id under "trackId": describe finds it through AppSettings and gives
 * its formatted time and its length on two lines, or a null title and details when the track is
 * gone.
 */
package sheets

import android.content.Context
import android.os.Bundle
import data.AppSettings
import util.DistanceUnits
import util.TimeFormatter
import util.format

/**
 * A stored track: its name, start time and length.
 */
class TrackInfoFragment : BottomSheetFragment<Long>() {

    override fun readItem(args: Bundle) = if (args.containsKey("trackId")) args.getLong("trackId") else null

    override fun writeItem(args: Bundle, item: Long) = args.putLong("trackId", item)

    override fun describe(ctx: Context, item: Long): Pair<String?, String?> {
        val t = AppSettings.getInstance(ctx).findTrack(item) ?: return null to null
        return t.name to TimeFormatter.format(t.time) + "\n" + DistanceUnits.convert(t.distance(), null).format(ctx)
    }
}
