/*
 * Declares the callbacks of a ScreenTileMapView2 as default methods, so an implementer overrides
 * only what it needs, as the preview fragment does with the integer zoom change. There are three
 * kinds: changes of map state (ready, zoom, scale, projection, heading, bearing, rotation),
 * gestures that return whether they were consumed, and notices that return nothing and so cannot
 * stop the map.
 */
package com.miberen.mapapp

import android.view.MotionEvent
import projection.Projection

/**
 * What a [ScreenTileMapView2] tells: each member does nothing unless overridden; a handler that
 * returns true has consumed the gesture, so the map does not act on it.
 */
interface TileMapViewCallback {

    /**
     * The map has its layer and its size.
     */
    fun onMapReady(tileMapView: ScreenTileMapView2) {}

    /**
     * Gives the whole zoom level; the float overload carries the fraction as well.
     */
    fun onZoomChanged(zoomLevel: Int) {}

    /**
     * The zoom level with the scale's fraction, e.g. 12.5 for level 12 at scale 1.5.
     */
    fun onZoomChanged(zoom: Float) {}

    fun onScaleChanged(scale: Float) {}

    fun onOverzoomFactorChanged(overzoomFactor: Float) {}

    fun onProjectionChanged(newProjection: Projection) {}

    fun onHeadingChanged(heading: Float) {}

    fun onBearingChanged(bearing: Float) {}

    fun onRotationChanged(rotation: Float) {}

    /**
     * Two fingers turned the map by [degrees].
     */
    fun onRotate(degrees: Float, radians: Float): Boolean = false

    /**
     * A drag by [x], [y] pixels (the distance scrolled since the last one).
     */
    fun onDrag(x: Float, y: Float): Boolean = false

    /**
     * Every touch event, before the map handles it.
     */
    fun onMapTouch(event: MotionEvent): Boolean = false

    /**
     * Returns nothing, so it can only observe the press, not consume it.
     */
    fun onTouchDown(event: MotionEvent) {}

    /**
     * A touch event the map has handled.
     */
    fun onTouchEventConsumed(event: MotionEvent) {}

    fun onSingleTapConfirmed(e: MotionEvent): Boolean = false

    fun onSingleTapUp(e: MotionEvent): Boolean = false

    fun onDoubleTap(e: MotionEvent): Boolean = false

    fun onLongPress(e: MotionEvent) {}

    fun onFling(velocityX: Float, velocityY: Float): Boolean = false

    fun onStateChanged(state: Int) {}

    fun onMapSettingsClick(view: LayerSelection) {}
}
