/*
 * Gives the licence reminders a launch counter kept in the default shared preferences under
 * "launch_count", and look-ups of stored waypoints in WaypointDatabase by id. countLaunch reads
 * the current count through launchCount and writes it back one higher, so each launch must call it
 * once.
 */
package I

import android.content.Context
import androidx.preference.PreferenceManager
import db.WaypointDatabase
import model.ExportJob

/**
 * What the licence reminders read: the app's launch count (preference "launch_count") and the
 * stored export jobs (waypoints) by id.
 */
class LicensePrefs private constructor(private val ctx: Context) {

    /**
     * Read fresh from the shared preferences on every access; 0 until the first countLaunch.
     */
    val launchCount: Long
        get() = PreferenceManager.getDefaultSharedPreferences(ctx).getLong("launch_count", 0L)

    /** Counts one more launch of the app (the launcher calls it). */
    fun countLaunch() = PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("launch_count", launchCount + 1).apply()

    /** The stored waypoint with this id, or null. */
    fun getExportJob(id: Long): ExportJob? = WaypointDatabase.getInstance(ctx).getWaypoint(id)

    companion object {
        // Builds a new instance on every call; wrapping the application context keeps no activity
        // alive.
        fun getInstance(ctx: Context) = LicensePrefs(ctx.applicationContext)
    }
}
