/*
 * Finds the freshest last-known fix across the enabled system providers without needing a
 * LocationProvider instance.
 */
package app.location

import android.content.Context
import android.location.Location
import android.location.LocationManager

object LastKnownLocationHelper {

    fun findLastKnownLocation(ctx: Context): Location? {
        val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers: List<String> = locationManager.getProviders(true)

        val now = System.currentTimeMillis()
        var smallest: Long = Long.MAX_VALUE
        var location: Location? = null

        for (providerName in providers) {
            val deviceBest: Location? = locationManager.getLastKnownLocation(providerName)
            if (deviceBest != null) {
                // The age is now minus the fix time. For example, fixes aged 8000 ms and 3000 ms
                // keep the 3000 ms one, and null is returned when no provider has a fix.
                val diff = now - deviceBest.time
                if (diff < smallest) {
                    smallest = diff
                    location = deviceBest
                }
            }
        }

        return location
    }
}
