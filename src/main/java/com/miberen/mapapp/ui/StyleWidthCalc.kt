package com.miberen.mapapp.ui

import kotlin.math.roundToInt

/**
 * Turns a line width into one of [STEPS] + 1 steps of a width preference and back; step 0 is the
 * smallest width, the last step the largest.
 */
object StyleWidthCalc {

    const val STEPS = 10

    fun stepToWidth(step: Int, minWidth: Float, maxWidth: Float): Float =
        minWidth + step.coerceIn(0, STEPS) * (maxWidth - minWidth) / STEPS

    fun widthToStep(width: Float, minWidth: Float, maxWidth: Float): Int =
        ((width - minWidth) * STEPS / (maxWidth - minWidth)).roundToInt().coerceIn(0, STEPS)
}
