/*
 * Base for live-track drawers. The public setters forward to the on… hooks that subclasses
 * override, and startIconEnabled is the flag that subclasses check before drawing the start icon.
 */
package com.miberen.mapapp

import android.content.Context
import android.location.Location
import geo.LocationFix

/**
 * A way of drawing the live track (the track being recorded): [LiveTrackOverlay] or
 * [LiveTrackLineStyle]. Its colour, width and new locations arrive through the listener calls.
 */
abstract class LiveTrackStyle(ctx: Context) : LocationListenerBase(ctx) {

    /** Whether the icon at the track's start is drawn. */
    protected var startIconEnabled = true

    fun showStartIcon(show: Boolean) {
        startIconEnabled = show
    }

    fun setColor(color: Int) = onColorChanged(color)

    fun setLineWidth(width: Float) = onLineWidthChanged(width)

    /**
     * isRecording is handed on as isOnGoingFix, which LiveTrackLineStyle uses to decide whether to
     * store the point.
     */
    fun updateLocation(location: Location, fix: LocationFix?, isRecording: Boolean) = onLocationUpdate(location, fix, isRecording)

    /** A recording started: the track recorded so far is shown. */
    abstract fun onTrackingStarted()

    /** A paused recording goes on. */
    abstract fun onTrackingResumed()
}
