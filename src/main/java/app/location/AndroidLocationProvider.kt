/*
 * Wraps the platform LocationManager as a LocationProvider and forwards each fix to one registered
 * Listener. For FollowPosition it subscribes separate network and GPS listeners, and the first GPS
 * fix removes the network subscription so that later fixes come from GPS alone. TrackRecord and
 * Navigate subscribe the provider itself to GPS with zero time and distance thresholds. The
 * networkActive and gpsActive flags record which subscriptions exist so that stopUpdates can
 * remove them, and stopUpdates also clears the listener so that late callbacks are dropped.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.content.ContextCompat

/**
 * Provider for the locations reported by the Android internal Location-Manager.
 */
class AndroidLocationProvider(ctx: Context) : LocationProvider(), LocationListener {

    /**
     * Assigned once in init from the constructor's context and used by every query and
     * subscription below.
     */
    private val locationManager: LocationManager

    /**
     * Returns the internal ID for this location provider.
     *
     * @return The internal ID for this location provider.
     */
    override val typeId: String
        get() = TYPE_ID_ANDROID_LOCATION_MANAGER

    /**
     * Set by startUpdates and cleared by stopUpdates; while it is null, every callback below
     * silently drops its fix.
     */
    private var listener: Listener? = null

    /**
     * Each flag is true only while its listener is registered. gpsListener and stopUpdates read
     * them to decide what to remove.
     */
    private var networkActive = false
    private var gpsActive = false

    /**
     * Listens for location updates from the NETWORK, if it's enabled.
     */
    private val networkListener: LocationListener = object : ListenerAdapter() {
        override fun onLocationChanged(location: Location) {
            listener?.onLocationUpdate(location)
        }
    }

    /**
     * Listens for location updates from GPS, if it's enabled.
     */
    private val gpsListener: LocationListener = object : ListenerAdapter() {
        override fun onLocationChanged(location: Location) {
            // Only the first GPS fix finds the flag set, so the network subscription is removed
            // once and GPS becomes the sole source.
            if (networkActive) {
                stopNetworkUpdates()
            }
            listener?.onLocationUpdate(location)
        }
    }

    override val status: ProviderStatus = AndroidLocationStatus()

    init {
        locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Picks the freshest cached fix among the enabled providers by the smallest gap between now
     * and the fix time. For example, a network fix 5000 ms old and a GPS fix 2000 ms old give the
     * GPS fix. It returns null when no enabled provider has a fix.
     */
    override fun getLastKnownLocation(ctx: Context): Location? {
        val providers = locationManager.getProviders(true)

        val curTime = System.currentTimeMillis()
        var smallestTimeDiff: Long = Long.MAX_VALUE
        var location: Location? = null

        for (providerName in providers) {
            val deviceBest = locationManager.getLastKnownLocation(providerName)
            if (deviceBest != null) {
                val timeDiff = curTime - deviceBest.time
                // Strict less-than means that on a tie the provider earlier in the list is kept.
                if (timeDiff < smallestTimeDiff) {
                    smallestTimeDiff = timeDiff
                    location = deviceBest
                }
            }
        }
        return location
    }

    override fun isAvailable(ctx: Context, usageScenario: UsageScenario): Boolean {
        // FollowPosition accepts either the network or GPS provider, while TrackRecord and
        // Navigate require GPS.
        when (usageScenario) {
            UsageScenario.FollowPosition ->
                return isNetworkEnabled(ctx) || isGpsEnabled(ctx)

            UsageScenario.TrackRecord ->
                return isGpsEnabled(ctx)

            UsageScenario.Navigate ->
                return isGpsEnabled(ctx)
        }
    }

    override fun startUpdates(ctx: Context, locListener: Listener, usageScenario: UsageScenario,
                              profile: Profile): Boolean {
        // Stored before any subscription so that the first callback already finds the listener.
        listener = locListener

        when (usageScenario) {
            UsageScenario.FollowPosition -> {
                // The Int profile value is widened to the Long milliseconds that
                // requestLocationUpdates takes.
                val minTime = profile.minTime.toLong()
                val minDistance = profile.minDistance

                if (isNetworkEnabled(ctx)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, networkListener)
                    networkActive = true
                }
                // GPS is requested only with fine-location permission granted, the provider
                // enabled and skipGps false. Otherwise FollowPosition runs on the network alone,
                // or with no subscription, and true is returned either way.
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (!profile.skipGps) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsListener)
                        gpsActive = true
                    }
                }
            }

            // The provider is its own listener here, so fixes arrive through onLocationChanged
            // below.
            UsageScenario.TrackRecord -> locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this)

            UsageScenario.Navigate -> locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this)
        }
        return true
    }

    override fun stopUpdates() {
        if (networkActive) {
            stopNetworkUpdates()
        }
        if (gpsActive) {
            stopGpsUpdates()
        }
        // Removes the TrackRecord or Navigate subscription; the flag checks above cover the
        // FollowPosition listeners.
        locationManager.removeUpdates(this)
        listener = null
    }

    override fun onLocationChanged(location: Location) {
        listener?.onLocationUpdate(location)
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun toString() = "Android Location Manager"

    private fun isGpsEnabled(ctx: Context): Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    private fun isNetworkEnabled(ctx: Context): Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    private fun stopGpsUpdates() {
        locationManager.removeUpdates(gpsListener)
        gpsActive = false
    }

    private fun stopNetworkUpdates() {
        locationManager.removeUpdates(networkListener)
        networkActive = false
    }

    /**
     * Stubs the remaining LocationListener callbacks so the two anonymous listeners override only
     * onLocationChanged.
     */
    abstract class ListenerAdapter : LocationListener {
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    companion object {
        const val TYPE_ID_ANDROID_LOCATION_MANAGER = "ALocationProviderALM"
    }
}
