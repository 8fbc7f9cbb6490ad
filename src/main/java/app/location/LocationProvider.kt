package app.location

import android.content.Context
import android.location.Location
import com.miberen.mapapp.VerticalDatum

/**
 * Abstract location provider as base for all possible location sources like
 * internal, Bluetooth cards etc.
 */
abstract class LocationProvider {

    /**
     * Tuning for startUpdates. Zero minTime and minDistance ask for updates without throttling.
     * The GPS mouse provider ignores all of these values.
     */
    class Profile(val minTime: Int = 0, val minDistance: Float = 0f, var skipGps: Boolean = false)

    /**
     * Purpose of a request. Providers may choose sources per scenario; the Android provider
     * accepts network positions only for FollowPosition.
     */
    enum class UsageScenario {
        FollowPosition,
        TrackRecord,
        Navigate
    }

    /**
     * Receives every new location. The providers here never pass a providers list, so it stays
     * null.
     */
    interface Listener {
        /**
         * Called when a new location is provided.
         *
         * @param location The new location.
         */
        fun onLocationUpdate(location: Location, providers: List<*>? = null)
    }

    /**
     * Is this provider enabled?
     */
    private val enabled: Boolean = true

    /**
     * Return the ID (type ID) the represents this implementing provider.
     */
    abstract val typeId: String

    /**
     * Status of this provider.
     */
    abstract val status: ProviderStatus

    /**
     * Returns the coordinate system the provider class uses.
     */
    open val coordinateSystem: VerticalDatum = VerticalDatum.WGS84

    /**
     * Returns the last recorded location.
     *
     * @param ctx
     *
     * @return The last known location or `null`
     */
    abstract fun getLastKnownLocation(ctx: Context): Location?

    /**
     * Is this provider available for a certain purpose?
     *
     * @param ctx           Context
     * @param usageScenario The purpose why this provider is available.
     *
     * @return `true` when available, `false` else.
     */
    abstract fun isAvailable(ctx: Context, usageScenario: UsageScenario): Boolean

    /**
     * Start to get location updates for a specific purpose.
     *
     * @param ctx           Context
     * @param locListener   Callback to get the location updates.
     * @param usageScenario The purpose why this provider is available.
     * @param profile       A profile that has some settings. Default = none.
     *
     * @return `true` when updates successfully got activated.
     */
    abstract fun startUpdates(ctx: Context, locListener: Listener, usageScenario: UsageScenario,
                              profile: Profile = Profile()): Boolean

    /**
     * Stop receiving location updates.
     */
    abstract fun stopUpdates()

    /**
     * Implementing providers can do stuff on attaching to a client.
     *
     * @param ctx Context
     */
    open fun onAttach(ctx: Context) {}


}
