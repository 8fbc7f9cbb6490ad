/*
 * Fetches the last known fix through LastKnownLocationHelper and turns an Android Location into a
 * GeoPoint of its latitude and longitude.
 */
package util

import android.content.Context
import android.location.Location
import app.location.LastKnownLocationHelper
import geo.GeoPoint

/**
 * Helpers for Android locations.
 */
object LocationUtils {

    /** The newest cached fix of the enabled providers, or null. */
    fun getLastKnownLocation(ctx: Context): Location? = LastKnownLocationHelper.findLastKnownLocation(ctx)

    fun toGeoPoint(l: Location): GeoPoint = GeoPoint(l.latitude, l.longitude)
}
