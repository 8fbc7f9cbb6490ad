/*
 * Turns two-finger touch sequences into rotation callbacks on the gesture listener. onTouch
 * switches between two phases on the rotating flag. In the first phase, a second finger going down
 * stores a copy of the event as the reference, and movement is checked against the DragDetector
 * threshold. Once that check fails, rotating is set and later moves report the angle between the
 * reference finger-to-finger vector and the current one. Copied MotionEvents are recycled whenever
 * they are replaced or cleared by reset.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent

/**
 * Detector for two finger rotation gestures.
 */
class TwoFingerGestureHandler(ctx: Context, private val listener: TouchGestures.GestureListener) {
    private val dragDetector = DragDetector(ctx)

    /**
     * Reference event for the start angle. It moves forward after each accepted rotation, so each
     * reported angle is relative to the last accepted position.
     */
    private var firstEvent: MotionEvent? = null
    private var secondEvent: MotionEvent? = null
    /**
     * Stays true while the two fingers remain below the drag threshold; when it turns false,
     * rotation starts.
     */
    private var pointersValid = false
    private var rotating: Boolean = false
    private var prevDx: Float = 0f
    private var prevDy: Float = 0f
    private var curDx: Float = 0f
    private var curDy: Float = 0f
    private val midpoint = PointF()
    private var pressure = 0f
    private var startPressure = 0f

    private fun setMidpoint(x0: Float, y0: Float, x1: Float, y1: Float, pt: PointF) {
        pt.x = (x0 + x1) / 2f
        pt.y = (y0 + y1) / 2f
    }

    private fun computeMidpoint(me: MotionEvent, pt: PointF) {
        setMidpoint(me.getX(0), me.getY(0), me.getX(1), me.getY(1), pt)
    }

    /**
     * Example: a previous vector of (1,0) has an angle of 0 and a current vector of (0,1) has an
     * angle of π/2, giving 90 degrees. Because both atan2 values lie in -π..π, the result lies
     * between -360 and 360.
     */
    private fun rotationAngle(): Float {
        val prevAngle = Math.atan2(prevDy.toDouble(), prevDx.toDouble())
        val curAngle = Math.atan2(curDy.toDouble(), curDx.toDouble())

        return Math.toDegrees(curAngle - prevAngle).toFloat()
    }

    private fun handleMultiTouch(action: Int, me: MotionEvent) {
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                updateVectors(me)
                // Rotation is reported only while the current pressure stays above 67% of the
                // starting pressure, e.g. a start of 0.6 and a current value of 0.3 give 0.5 and
                // no callback.
                if (pressure / startPressure > 0.67F) {
                    computeMidpoint(me, midpoint)
                    // If the listener returns false, the reference is kept and the angle keeps
                    // accumulating from the old position.
                    if (listener.onRotate(midpoint.x, midpoint.y, rotationAngle())) {
                        firstEvent!!.recycle()
                        firstEvent = MotionEvent.obtain(me)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> reset()
            // Lifting either finger ends the rotation and clears all state.
            MotionEvent.ACTION_POINTER_UP -> {
                updateVectors(me)
                reset()
            }
        }
    }

    private fun handlePointerDown(action: Int, me: MotionEvent) {
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                // Only moves that are still below the threshold are rechecked; the first move past
                // it switches to the rotation phase.
                if (pointersValid) {
                    pointersValid = dragDetector.isBelowThreshold(me)
                    if (!pointersValid) {
                        rotating = true
                    }
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Recycles any copies left from an earlier gesture before storing the new
                // reference.
                reset()
                firstEvent = MotionEvent.obtain(me)
                updateVectors(me)
                pointersValid = dragDetector.isBelowThreshold(me)
                if (!pointersValid) {
                    rotating = true
                }
            }
            // A finger lifted before the rotation phase ends the gesture too.
            MotionEvent.ACTION_POINTER_UP -> reset()
        }
    }

    private fun reset() {
        firstEvent?.recycle()
        firstEvent = null
        secondEvent?.recycle()
        secondEvent = null
        rotating = false
        pointersValid = false
    }

    private fun updateVectors(me: MotionEvent) {
        // Without a reference event there is nothing to measure against, so nothing is updated.
        val fE = firstEvent ?: return

        secondEvent?.recycle()
        secondEvent = MotionEvent.obtain(me)
        // Pressure comes from each event's own action index, so current and starting pressure may
        // belong to different fingers.
        pressure = me.getPressure(me.actionIndex)
        startPressure = fE.getPressure(fE.actionIndex)
        // Vectors run from pointer 0 to pointer 1 and need at least two pointers in both events.
        prevDx = fE.getX(1) - fE.getX(0)
        prevDy = fE.getY(1) - fE.getY(0)
        curDx = me.getX(1) - me.getX(0)
        curDy = me.getY(1) - me.getY(0)
    }

    /**
     * Two phases are switched by rotating. While it is false, pointer-down and moves are checked
     * against the drag threshold. Once the threshold is exceeded, later events drive rotation.
     * Always consumes the event.
     */
    fun onTouch(me: MotionEvent): Boolean {
        // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        val action = me.action and MotionEvent.ACTION_MASK

        if (!rotating) {
            handlePointerDown(action, me)
        } else {
            handleMultiTouch(action, me)
        }

        return true
    }
}
