/*
 * Base callback with empty bodies for each TileMapViewCallback method it overrides, so subclasses
 * override only the events they need. Every Boolean handler returns false, reporting the event as
 * not consumed.
 */
package com.miberen.mapapp

import android.view.MotionEvent

import projection.Projection

internal abstract class TileMapViewGestureAdapter : TileMapViewCallback {

    override fun onProjectionChanged(newProjection: Projection) {}

    override fun onRotationChanged(rotation: Float) {}

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return false
    }

    override fun onFling(velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onTouchEventConsumed(event: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onStateChanged(state: Int) {
    }

    override fun onZoomChanged(zoom: Float) {}
}
