/*
 * Each tracking menu action runs at once when the fine location permission is granted. Otherwise
 * the action first keeps what it needs as a pending waypoint or track id, requests the permission
 * under its own request code and returns. Once the permission is granted, the action clears its
 * pending value and does the work through the database or the service binder. Because this is an
 * object, the pending values last as long as the process, not the activity. getPendingWayPoint and
 * getPendingTrackId hand them to whoever handles the permission result.
 */
package com.miberen.mapapp

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import data.AppSettings
import db.WaypointDatabase
import model.ExportJob
import util.LocationUtils

/**
 * The tracking menu's actions that need the location permission. Without it the permission is
 * requested and the action waits as pending for TrackingActivity's permission result (18 show
 * location, 19 store waypoint, 21 share track).
 */
object TrackingActivityHelper {

    /**
     * The waypoint whose action waits for the permission; null when nothing waits.
     */
    private var pendingWayPoint: ExportJob? = null
    /**
     * -1 means no share is waiting.
     */
    private var pendingTrackId = -1L

    fun getPendingWayPoint(): ExportJob? = pendingWayPoint

    fun getPendingTrackId(): Long = pendingTrackId

    /**
     * True when granted. Otherwise it requests the permission with requestCode and returns false,
     * so callers must stop and leave the rest to the permission result.
     */
    private fun hasPermission(act: Activity, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) return true
        ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestCode)
        return false
    }

    /** A waypoint at [l] (or at 0, 0 while unknown), stored under [id] when that is 0 or more. */
    internal fun waypoint(name: String?, l: Location?, activity: String?, desc: String?, id: Long): ExportJob =
        ExportJob(name, l?.latitude ?: 0.0, l?.longitude ?: 0.0, l?.time ?: System.currentTimeMillis()).also {
            it.id = id
            it.activity = activity
            it.description = desc
        }

    /** Whether the location may be used; if not, it is asked for and the location shown once granted. */
    fun checkPermissions(act: Activity): Boolean = hasPermission(act, TrackingActivity.REQUEST_SHOW_CURRENT_LOCATION)

    /** Stores a waypoint at the last known location; an [id] of 0 or more replaces that waypoint. */
    fun saveWayPoint(act: Activity, name: String, activity: String, desc: String, id: Long) {
        // Kept before the check without a location (0, 0 and the current time), because the
        // position is read only after the permission is granted.
        pendingWayPoint = waypoint(name, null, activity, desc, id)
        if (!hasPermission(act, TrackingActivity.REQUEST_STORE_WAY_POINT_FOR_CURRENT_POS)) return
        pendingWayPoint = null
        // Nothing is stored when the system knows no location yet.
        LocationUtils.getLastKnownLocation(act)?.let {
            WaypointDatabase.getInstance(act).storeWaypoint(waypoint(name, it, activity, desc, id))
        }
    }

    /** Stores [wayPoint]'s name, activity and description at the service's current location. */
    fun addWayPoint(act: Activity, binder: TrackingService.TrackingBinder, wayPoint: ExportJob) {
        pendingWayPoint = wayPoint
        if (!hasPermission(act, TrackingActivity.REQUEST_STORE_WAY_POINT_FOR_CURRENT_POS)) return
        pendingWayPoint = null
        binder.storeWayPointForCurrentPos(wayPoint.name, wayPoint.activity, wayPoint.desc, wayPoint.id)
    }

    /** Shares the live track as GPX. */
    fun shareTrack(act: Activity, binder: TrackingService.TrackingBinder?) {
        // Without a bound service nothing happens and nothing is left waiting.
        binder ?: return
        pendingTrackId = AppSettings.LIVE_TRACK_ID
        if (!hasPermission(act, TrackingActivity.REQUEST_SHARE_TRACK)) return
        pendingTrackId = -1L
        binder.shareTrack(AppSettings.LIVE_TRACK_ID)
    }

    /** Ends recording, location following, go-to, guidance and navigation. */
    fun stopAll(binder: TrackingService.TrackingBinder?) {
        // Each step is a separate state change in the service; stopTracking also ends a running or
        // paused recording and saves it.
        binder ?: return
        binder.stopTracking()
        binder.setGoto(null, null)
        binder.stopGuidance()
        binder.stopNavigation()
    }
}
