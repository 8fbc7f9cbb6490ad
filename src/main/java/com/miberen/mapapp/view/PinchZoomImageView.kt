package com.miberen.mapapp.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.miberen.mapapp.ui.ScalableImageView

/**
 * The photo viewer's image: two fingers zoom it, one finger moves it while it is zoomed.
 */
class PinchZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScalableImageView(context, attrs) {

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleBy(detector.scaleFactor)
            return true
        }
    })

    private var lastX = 0f
    private var lastY = 0f

    /** Set while two or more fingers are down, so the first one-finger move after a pinch only takes its position. */
    private var wasMultiTouch = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        val multiTouch = event.pointerCount > 1
        // Raw coordinates: the view's own ones move with it.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && !multiTouch && !wasMultiTouch) {
            moveBy(event.rawX - lastX, event.rawY - lastY)
        }
        wasMultiTouch = multiTouch
        lastX = event.rawX
        lastY = event.rawY
        return true
    }
}
