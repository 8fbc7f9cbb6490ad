/*
 * Compares every pointer's position against where the latest down or pointer-down event put it,
 * using the platform's scaled touch slop.
 */
package com.miberen.mapapp

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.hypot

/**
 * Tells whether the pointers have stayed within the touch slop since they went down.
 */
class DragDetector(ctx: Context) {

    private val touchSlop = ViewConfiguration.get(ctx).scaledTouchSlop.toFloat()

    /**
     * These arrays stay empty until the first down event, so earlier events compare nothing and
     * return true.
     */
    private var startX = FloatArray(0)
    private var startY = FloatArray(0)

    /**
     * A down or pointer-down event stores the start positions of its pointers; any event returns
     * true while no pointer has moved farther than the touch slop from its start.
     */
    fun isBelowThreshold(me: MotionEvent): Boolean {
        val n = me.pointerCount
        val action = me.actionMasked
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            startX = FloatArray(n) { me.getX(it) }
            startY = FloatArray(n) { me.getY(it) }
        }
        // Pointers are matched by index, and only as many as both counts allow, so after a pointer
        // goes up the extra start entries are ignored.
        for (i in 0 until minOf(n, startX.size)) {
            // Example: with a slop of 8, a move of 6 by 6 is 8.49 away, so the result is false.
            if (hypot(me.getX(i) - startX[i], me.getY(i) - startY[i]) > touchSlop) return false
        }
        return true
    }
}
