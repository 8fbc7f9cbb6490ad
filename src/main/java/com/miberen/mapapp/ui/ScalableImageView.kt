package com.miberen.mapapp.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that zooms by scaling itself about its centre, from its fitted size (1) up to
 * [MAX_SCALE], and that moves while zoomed no further than its unzoomed bounds.
 */
open class ScalableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    interface OnScaleChangedListener {
        /** [deltaScale] is the new scale divided by the old one. */
        fun onScaleChanged(deltaScale: Float)
    }

    /**
     * Multiplies the scale by [factor], kept within 1..[MAX_SCALE].
     */
    fun scaleBy(factor: Float) {
        val old = scaleX
        val scale = (old * factor).coerceIn(1f, MAX_SCALE)
        if (scale == old) return
        scaleX = scale
        scaleY = scale
        moveBy(0f, 0f)
    }

    /**
     * Moves the view by [dx], [dy] pixels; its zoomed edges never come inside its unzoomed bounds.
     */
    fun moveBy(dx: Float, dy: Float) {
        val maxX = width * (scaleX - 1f) / 2f
        val maxY = height * (scaleY - 1f) / 2f
        translationX = (translationX + dx).coerceIn(-maxX, maxX)
        translationY = (translationY + dy).coerceIn(-maxY, maxY)
    }

    companion object {
        const val MAX_SCALE = 5f
    }
}
