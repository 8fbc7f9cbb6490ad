package com.miberen.mapapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The touch indicator strip beside the [SegmentsSeekbar] of the item form.
 */
class SegmentsSeekbarTouchIndicatorView(ctx: Context, attrs: AttributeSet?) : View(ctx, attrs)
