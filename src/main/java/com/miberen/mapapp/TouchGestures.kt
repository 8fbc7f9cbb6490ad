/*
 * Declares the callback that receives the map's two-finger rotation, with its centre and angle,
 * and reports whether the listener handled it.
 */
package com.miberen.mapapp

/**
 * Listeners of the map's touch gestures.
 */
class TouchGestures {

    interface GestureListener {
        /**
         * Two fingers turned by [degrees] (clockwise on screen) around ([x], [y]); returns true
         * when the rotation was consumed.
         */
        fun onRotate(x: Float, y: Float, degrees: Float): Boolean
    }
}
