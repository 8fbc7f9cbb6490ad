package com.miberen.mapapp.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.annotation.ColorInt

/**
 * A line of text on a filled box, drawn centred on a point.
 */
class TextLabel(
    ctx: Context,
    var text: String?,
    textSize: Float,
    @ColorInt textColor: Int,
    @ColorInt bgColor: Int
) {
    private val padding = 4 * ctx.resources.displayMetrics.density
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        color = textColor
        textAlign = Paint.Align.CENTER
    }
    private val bgPaint = Paint().apply { color = bgColor }
    private val bounds = Rect()

    fun setTextSize(size: Float) {
        textPaint.textSize = size
    }

    /**
     * Draws nothing without text.
     */
    fun draw(c: Canvas, cx: Float, cy: Float) {
        val t = text ?: return
        textPaint.getTextBounds(t, 0, t.length, bounds)
        val hw = bounds.width() / 2f + padding
        val hh = bounds.height() / 2f + padding
        c.drawRect(cx - hw, cy - hh, cx + hw, cy + hh, bgPaint)
        c.drawText(t, cx, cy - bounds.exactCenterY(), textPaint)
    }
}
