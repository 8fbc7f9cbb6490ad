/*
 * Answers three yes/no questions from the system: whether a location provider is switched on, and
 * whether fine or background location permission is granted. Every call reads the current state,
 * and nothing is cached.
 */
package com.miberen.mapapp

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Whether the app may and can get locations.
 */
object LocationAccessUtils {

    /** Whether the GPS or the network location provider is on. */
    fun isLocationProviderEnabled(ctx: Context): Boolean {
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider being on is enough; the passive provider is not checked.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Only fine location counts, so a coarse-only grant answers false.
     */
    fun hasLocationPermission(ctx: Context): Boolean = granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION)

    /** Before Android 10 the location permission includes the background. */
    fun hasBackgroundLocationPermission(ctx: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) granted(ctx, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        else hasLocationPermission(ctx)

    private fun granted(ctx: Context, permission: String) =
        ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED
}
