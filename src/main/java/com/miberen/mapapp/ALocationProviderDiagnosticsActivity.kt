/*
 * Lists every provider the location manager knows, separated by blank lines, each with its on or
 * off state and its last known location as coordinates, accuracy and time, or a placeholder text
 * when there is none.
 */
package com.miberen.mapapp

import android.location.LocationManager
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import java.util.Locale
import util.TimeFormatter

/**
 * Shows each of Android's location providers: whether it is on, and its last location.
 */
class ALocationProviderDiagnosticsActivity : BaseLayoutActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tv = TextView(this).apply { setPadding(24, 24, 24, 24) }
        setContentView(ScrollView(this).apply { addView(tv) })

        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        tv.text = lm.allProviders.joinToString("\n\n") { name ->
            val state = getString(if (lm.isProviderEnabled(name)) R.string.provider_enabled else R.string.provider_disabled)
            // getLastKnownLocation throws SecurityException without permission, and its message
            // then stands in the location line.
            val last = try {
                lm.getLastKnownLocation(name)?.run {
                    // Locale.US keeps the decimal point a dot; accuracy is rounded to whole
                    // metres.
                    String.format(Locale.US, "%.5f, %.5f ±%.0f m, %s", latitude, longitude, accuracy, TimeFormatter.format(time))
                }
            } catch (e: SecurityException) {
                // No location permission.
                e.localizedMessage
            }
            "$name: $state\n${last ?: getString(R.string.no_last_location)}"
        }
    }
}
