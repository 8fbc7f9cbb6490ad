package data

import android.content.Context
import com.miberen.mapapp.PrefsBase
import db.WaypointDatabase
import model.ExportJob

/**
 * Reads the items picked in the app's lists.
 */
class ListStore private constructor(private val ctx: Context) {

    /** The stored ones of the waypoints [ids], in that order. */
    fun getWaypoints(ids: LongArray): List<ExportJob> = ids.asList().mapNotNull { WaypointDatabase.getInstance(ctx).getWaypoint(it) }

    companion object : PrefsBase<ListStore>(::ListStore)
}
