/*
 * Sets the colour and stroke width once, on the paint inherited from DisposableOverlay, which is
 * handed the track itself.
 */
package com.miberen.mapapp

import android.content.Context
import model.Track

/**
 * Shows the selected track in the selection's [color] and [width].
 *
 * @param showIcons unused: the selection is drawn as its lines only.
 */
class TrackSelectOverlay(ctx: Context, color: Int, width: Float, track: Track?, showIcons: Boolean) : DisposableOverlay(ctx, track) {

    init {
        paint.color = color
        paint.strokeWidth = width
    }
}
