/*
 * Reads the icon radius once from a dimension resource, in pixels, and gives every marker type a
 * start icon in that type's colour.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import geo.ScreenPointF
import icons.MarkerIcon

/**
 * Makes the icons of the track overlays in the size of the display.
 */
class TrackIcons(ctx: Context) {

    private val radius = ctx.resources.getDimension(R.dimen.track_icon_size)

    fun load(type: MarkerIcon): TrackStartIcon = TrackStartIcon(type.color, radius)

    /**
     * A disc in the icon's colour with a white ring, centred on the point it is drawn at.
     */
    class TrackStartIcon(color: Int, private val radius: Float) {
        private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            style = Paint.Style.STROKE
            // The stroke is centred on the circle's edge: with a radius of 12 px the 4 px ring
            // spans 10 to 14 px from the centre, and because it is drawn after the fill it lies on
            // top.
            strokeWidth = radius / 3
        }

        fun draw(c: Canvas, p: ScreenPointF) {
            c.drawCircle(p.x, p.y, radius, fill)
            c.drawCircle(p.x, p.y, radius, ring)
        }
    }
}
