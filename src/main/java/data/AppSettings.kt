package data

import android.content.Context
import androidx.preference.PreferenceManager
import com.miberen.mapapp.PrefsBase
import db.TrackDatabase
import geo.GeoPoint
import model.ThemeSettings
import model.Track

/**
 * The app's store of tracks (kept in [TrackDatabase]), with the live track under [LIVE_TRACK_ID],
 * and its unit setting.
 */
class AppSettings private constructor(private val ctx: Context) {

    private val tracks: TrackDatabase get() = TrackDatabase.getInstance(ctx)

    /** The live track while it is recorded. */
    fun getCurrentTrack(): Track? = tracks.getTrack(LIVE_TRACK_ID)

    fun getMaxSegmentId(trackId: Long): Long = tracks.getMaxSegmentId(trackId)

    fun queryTrackSegments(selection: String?, args: Array<String>?, orderBy: String?): ArrayList<GeoPoint> =
        tracks.querySegments(selection, args, orderBy)

    /** All points of track [trackId] in the order they were stored. */
    fun loadSegments(trackId: Long): ArrayList<GeoPoint> = tracks.querySegments("track_id=?", arrayOf(trackId.toString()), "_id")

    fun findTrack(id: Long): Track? = tracks.getTrack(id)

    /** The stored ones of the tracks [ids], in that order. */
    fun loadTracks(ids: List<Long>): List<Track> = ids.mapNotNull { tracks.getTrack(it) }

    fun getTrackInfo(id: Long): ThemeSettings? = tracks.getTrack(id)?.let { ThemeSettings(it.id, it.getLines().size) }

    fun deleteTrack(id: Long) = tracks.deleteTrack(id)

    /** Removes the stored entry [id], e.g. the live track. */
    fun removeEntry(id: Long) = tracks.deleteTrack(id)

    /** Whether distances are shown in both metric and imperial units. */
    fun isMetricImperial(): Boolean = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("metric_imperial", false)

    companion object : PrefsBase<AppSettings>(::AppSettings) {
        const val LIVE_TRACK_ID = 64558L
    }
}
