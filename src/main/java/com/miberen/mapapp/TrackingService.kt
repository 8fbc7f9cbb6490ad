/*
 * All state lives in one bit set, and every change goes through setFlags. setFlags picks the
 * location usage from the strongest active state, restarts the provider only when that choice
 * changes, and then reports the new state to every callback. Each location from the provider
 * arrives in onLocation, which announces the first fix, appends the point to the live track's
 * current segment while recording, and passes it on. The binder is the only way in. Its recording
 * calls adjust the segment, the stop list and the saved copy before they change the flags, so
 * callbacks see the new state only after that work.
 */
package com.miberen.mapapp

import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.Binder
import android.os.IBinder
import androidx.core.content.FileProvider
import app.location.LocationProvider
import data.AppSettings
import db.TrackDatabase
import db.WaypointDatabase
import e0.GpxWriter
import geo.GeoPoint
import geo.LocationFix
import model.Track
import res.StringRes
import tracking.TrackState
import util.Logger
import util.LocationUtils
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Records the device's locations into the live track ([AppSettings.LIVE_TRACK_ID] in the tracks
 * database), follows the location, holds the go-to target and reports all of it to the bound
 * [TrackingServiceCallback]s. Locations come from the location provider that the preference
 * chooses ([ActivityHelper.getLocationProvider]) while they are needed.
 *
 * State flags: 128 and 256 a recording runs (256 offers its stop, 128 keeps the live track), 2 paused,
 * 512 a go-to target is set, 1024 route guidance, 2048 navigation, 4096 the location is followed.
 */
class TrackingService : Service() {

    private val binder = TrackingBinder()
    private val callbacks = CopyOnWriteArrayList<TrackingServiceCallback>()
    /**
     * Where the current recording paused or stopped, in order; cleared when a new recording starts
     * and handed out only as a copy.
     */
    private val stops = ArrayList<Location>()

    private var flags = 0
    /**
     * The latest location from the provider; it is never cleared, so currentLocation can still use
     * it after updates stop.
     */
    private var lastFix: Location? = null
    /**
     * The first recorded location of the current recording; set on its first point and kept across
     * pauses until a new recording starts.
     */
    private var trackStart: LocationFix? = null
    /**
     * Segment number for the live track's points: 0 for a new recording and one higher after each
     * resume, so points after a pause go into a new segment.
     */
    private var segment = 0
    /**
     * Id of the stored copy made by prepareSave for this recording; -1 until the first copy.
     */
    private var savedTrackId = -1L
    private var gotoPoint: GeoPoint? = null
    private var gotoName: String? = null
    /**
     * Whether the first location since updates started has been reported; cleared only when no
     * location usage remains.
     */
    private var hasFix = false

    private val tracks: TrackDatabase get() = TrackDatabase.getInstance(this)

    private var provider: LocationProvider? = null
    private var scenario: LocationProvider.UsageScenario? = null

    /**
     * Forwards each provider location to onLocation; the list of providers is ignored.
     */
    private val listener = object : LocationProvider.Listener {
        override fun onLocationUpdate(location: Location, providers: List<*>?) = onLocation(location)
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        setFlags(0)
        super.onDestroy()
    }

    /**
     * An unchanged value returns at once, so callbacks hear only of real changes. Example: going
     * from 0 to 384 (start) picks TrackRecord and starts the provider. Pausing then gives 2, which
     * needs no location, so the provider stops and the next location counts as a first fix again.
     */
    private fun setFlags(newFlags: Int) {
        if (newFlags == flags) return
        flags = newFlags
        // Locations are needed while recording, going to a target or following the location; they
        // come from the provider that the preference chooses (Android's or the GPS mouse).
        val wanted = when {
            // Checked in this order, so recording wins over a go-to target and a go-to target wins
            // over following; switching between two of them restarts the provider with the new
            // scenario.
            flags and RECORDING != 0 -> LocationProvider.UsageScenario.TrackRecord
            flags and GOTO != 0 -> LocationProvider.UsageScenario.Navigate
            flags and FOLLOWING != 0 -> LocationProvider.UsageScenario.FollowPosition
            else -> null
        }
        // The provider is swapped only when the scenario changes. After a SecurityException the
        // scenario is still stored, so the same flags do not try again until the scenario changes
        // once more.
        if (wanted != scenario) {
            try {
                provider?.stopUpdates()
                provider = null
                if (wanted == null) hasFix = false
                else provider = ActivityHelper.getLocationProvider(this).also { it.startUpdates(this, listener, wanted) }
            } catch (e: SecurityException) {
                Logger.logException(e)
            }
            scenario = wanted
        }
        val state = TrackState(flags)
        callbacks.forEach { it.onTrackStateChanged(state) }
    }

    /**
     * Every location becomes lastFix and goes to all callbacks with trackStart, the recording
     * state and its time. Only while recording is it also stored in the live track under the
     * current segment.
     */
    private fun onLocation(l: Location) {
        lastFix = l
        // Only the first location after the provider starts triggers onLocationFix.
        if (!hasFix) {
            hasFix = true
            callbacks.forEach { it.onLocationFix(l) }
        }
        val recording = flags and RECORDING != 0
        if (recording) {
            tracks.addPoint(AppSettings.LIVE_TRACK_ID, segment, l.latitude, l.longitude)
            // The first recorded point becomes trackStart; later points reuse it, so
            // onLocationRecorded gets the start of this recording even after a resume.
            val start = trackStart ?: LocationFix(l).also { trackStart = it }
            callbacks.forEach { it.onLocationRecorded(l, start) }
        }
        callbacks.forEach {
            it.onLocationUpdate(l, trackStart, recording)
            it.onTimeUpdate(l.time)
        }
    }

    /** The position where the recording stopped or paused becomes a stop location. */
    private fun addStop() {
        // Nothing is added when no location has ever arrived. Otherwise the last location, which
        // may be older than the pause, is stored and sent as a GeoPoint.
        lastFix?.let { l ->
            stops.add(l)
            val gp = LocationUtils.toGeoPoint(l)
            callbacks.forEach { it.onTrackEvent(gp) }
        }
    }

    /**
     * Prefers the service's own latest location and falls back on the system's last known one;
     * null when neither exists, which callers treat as nothing to do.
     */
    private fun currentLocation(): Location? = lastFix ?: LocationUtils.getLastKnownLocation(this)

    /**
     * The service's interface for the activities that bind it.
     */
    inner class TrackingBinder : Binder() {

        /** The state flags. */
        val state: Int get() = flags

        /** [cb] hears of every location and state change; it gets the current state at once. */
        fun registerCallback(cb: TrackingServiceCallback) {
            // addIfAbsent keeps a callback that registers twice from hearing every event twice.
            callbacks.addIfAbsent(cb)
            cb.onTrackStateChanged(TrackState(flags))
        }

        fun unregisterCallback(cb: TrackingServiceCallback) {
            callbacks.remove(cb)
        }

        /**
         * Saves the live track's points as a normal track, one for each recording, so that they
         * stay when the live track is removed.
         */
        fun prepareSave() {
            // Does nothing when there is no live track or it has no lines. The first call stores
            // the copy under -1 and keeps the returned id; later calls in the same recording pass
            // that id back, and startRecording resets it to -1 for the next recording.
            val live = tracks.getTrack(AppSettings.LIVE_TRACK_ID) ?: return
            if (live.getLines().isEmpty()) return
            val copy = Track(savedTrackId, live.name, live.time)
            copy.getLines().addAll(live.getLines())
            savedTrackId = tracks.storeTrack(copy)
        }

        /** Starts a new live track, or continues a paused one in a new segment. */
        fun startRecording() {
            // Already running: return. Paused: resume in the next segment and clear the paused
            // mark. Otherwise: store a new live track named by the current date and time, and
            // reset all per-recording state. Example: start, pause, resume uses segments 0 then 1,
            // with flags 384, then 2, then 384.
            when {
                flags and RECORDING != 0 -> return
                flags and PAUSED != 0 -> {
                    segment++
                    tracks.setPaused(AppSettings.LIVE_TRACK_ID, false)
                    setFlags(flags and PAUSED.inv() or RECORDING)
                }
                else -> {
                    val now = System.currentTimeMillis()
                    tracks.storeTrack(Track(AppSettings.LIVE_TRACK_ID, DateFormat.getDateTimeInstance().format(Date(now)), now))
                    segment = 0
                    savedTrackId = -1
                    trackStart = null
                    stops.clear()
                    setFlags(flags or RECORDING)
                }
            }
        }

        fun pauseRecording() {
            // Only a running recording pauses. The stop is added before the flags change, so
            // callbacks get onTrackEvent before onTrackStateChanged.
            if (flags and RECORDING == 0) return
            tracks.setPaused(AppSettings.LIVE_TRACK_ID, true)
            addStop()
            setFlags(flags and RECORDING.inv() or PAUSED)
        }

        /** Ends the recording, running or paused, and keeps it as a stored track. */
        fun stopRecording() {
            // Acts only on a running or paused recording. A stop is added only when running,
            // because a pause has already added one. The copy is saved before the flags drop.
            if (flags and (RECORDING or PAUSED) == 0) return
            if (flags and RECORDING != 0) addStop()
            tracks.setPaused(AppSettings.LIVE_TRACK_ID, false)
            prepareSave()
            setFlags(flags and (RECORDING or PAUSED).inv())
        }

        /** Follows the location. */
        fun startTrack() = setFlags(flags or FOLLOWING)

        /** Ends following the location and the recording. */
        fun stopTracking() {
            // These are two separate flag changes, so callbacks may hear of two state changes.
            stopRecording()
            setFlags(flags and FOLLOWING.inv())
        }

        fun stopGuidance() = setFlags(flags and GUIDANCE.inv())

        fun stopNavigation() = setFlags(flags and NAVIGATION.inv())

        /** Where the current recording stopped or paused. */
        fun stopLocations(): List<Location> = ArrayList(stops)

        /** Follows the location and shows the current one at once. */
        fun showCurrentLocation() {
            startTrack()
            // Sent as not recorded and nothing is stored; when no location is known, only the
            // following starts.
            currentLocation()?.let { l -> callbacks.forEach { it.onLocationUpdate(l, trackStart, false) } }
        }

        /** Shares a map link to the current location. */
        fun shareCurrentLocation() {
            // With no location known, nothing is shared.
            val l = currentLocation() ?: return
            FileShareHelper.shareText(this@TrackingService, getString(R.string.share_location),
                getString(R.string.my_location), FileShareHelper.googleMapsLink(l))
        }

        /** Shares the stored track [trackId] as a GPX file. */
        fun shareTrack(trackId: Long) {
            val ctx = this@TrackingService
            // An unknown track id shares nothing.
            val track = AppSettings.get(ctx).findTrack(trackId) ?: return
            // The GPX file goes to a "shared" folder in the app's cache.
            val dir = File(cacheDir, "shared").apply { mkdirs() }
            val name = FileShareHelper.buildFileName(FileShareHelper.ExportFormat.GPX, "track", "tracks", listOf(track))
            val file = GpxWriter(getString(StringRes.gpxCreator)).write(ctx, File(dir, name), emptyList(), track.name, listOf(track))
            // The authority is the package name plus ".fileprovider", and it must match a
            // FileProvider declared by the app.
            val uri = FileProvider.getUriForFile(ctx, "$packageName.fileprovider", file)
            FileShareHelper.shareFileWithText(ctx, uri, getString(ResourceIdsSecondary.shareLabel), track.name, null, "application/gpx+xml")
        }

        /** Stores a waypoint at the current location; an [id] of 0 or more replaces that waypoint. */
        fun storeWayPointForCurrentPos(name: String?, activity: String?, desc: String?, id: Long) {
            // Returns without storing anything when no location is known.
            val l = currentLocation() ?: return
            WaypointDatabase.getInstance(this@TrackingService).storeWaypoint(TrackingActivityHelper.waypoint(name, l, activity, desc, id))
        }

        fun getGotoLocation(): GeoPoint? = gotoPoint

        fun getGotoName(): String? = gotoName

        /** Sets the go-to target, or clears it with a null [point]. */
        fun setGoto(point: GeoPoint?, name: String?) {
            gotoPoint = point
            gotoName = name
            // Setting or clearing the target also starts or stops location updates, unless
            // recording or following needs them anyway.
            setFlags(if (point != null) flags or GOTO else flags and GOTO.inv())
        }

        /** The route point of a route guidance; no guidance is started in this app. */
        fun getRoutePoint(): GeoPoint? = null
    }

    private companion object {
        const val PAUSED = 2
        const val STARTED = 128
        const val RESUMED = 256
        const val RECORDING = STARTED or RESUMED
        const val GOTO = 512
        const val GUIDANCE = 1024
        const val NAVIGATION = 2048
        const val FOLLOWING = 4096
    }
}
