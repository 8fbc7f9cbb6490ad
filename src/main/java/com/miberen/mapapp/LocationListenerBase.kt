/*
 * Abstract location source that keeps the application context, starts active and sets draw order
 * 201; subclasses handle location updates and color and line-width changes.
 */
package com.miberen.mapapp

import android.content.Context
import android.location.Location
import geo.LocationFix
import app.map.overlay.LocationSource

abstract class LocationListenerBase protected constructor(ctx: Context) : LocationSource() {

    /**
     * The application context outlives any activity passed in.
     */
    protected val appContext: Context = ctx.applicationContext
    protected var isActive: Boolean = true

    abstract fun onLocationUpdate(location: Location, fix: LocationFix?, isOnGoingFix: Boolean)
    abstract fun onColorChanged(color: Int)
    abstract fun onLineWidthChanged(width: Float)

    init {
        setDrawOrder(201)
    }
}
