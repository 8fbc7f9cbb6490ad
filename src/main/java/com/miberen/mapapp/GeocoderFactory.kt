/*
 * Formats a latitude and longitude for display, prefixed by the best place name the platform
 * geocoder returns for them.
 */
package com.miberen.mapapp

import android.content.Context
import android.location.Geocoder
import android.location.Location
import geo.GeoPoint
import java.util.Locale
import util.Logger

/**
 * Names a place for the user: the locality that the platform's geocoder gives for it, followed by
 * its coordinates; only the coordinates when there is no geocoder or it knows no name.
 */
class GeocoderFactory private constructor(ctx: Context) {

    /**
     * Null on devices without a geocoder service, in which case format gives the coordinates
     * alone.
     */
    private val geocoder: Geocoder? = if (Geocoder.isPresent()) Geocoder(ctx.applicationContext) else null

    fun formatLocation(ctx: Context, location: Location): String = format(location.latitude, location.longitude)

    fun formatLocation(ctx: Context, point: GeoPoint): String = format(point.latitude, point.longitude)

    private fun format(lat: Double, lon: Double): String {
        // Locale.US keeps the decimal point, with five decimals, e.g. 52.52000, 13.40500.
        val coordinates = String.format(Locale.US, "%.5f, %.5f", lat, lon)
        // Takes the first result's locality, else its sub-admin area, else its admin area; this
        // getFromLocation call blocks the calling thread.
        val name = try {
            @Suppress("DEPRECATION")
            geocoder?.getFromLocation(lat, lon, 1)?.firstOrNull()?.run { locality ?: subAdminArea ?: adminArea }
        } catch (e: Exception) {
            // No network or no service: the coordinates alone.
            Logger.i(e)
            null
        }
        return if (name == null) coordinates else "$name ($coordinates)"
    }

    companion object : LazyValue<GeocoderFactory, Context>(::GeocoderFactory)
}
