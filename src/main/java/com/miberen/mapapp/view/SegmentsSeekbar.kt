package com.miberen.mapapp.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/**
 * The seek bar over a track's segments in the item form.
 */
class SegmentsSeekbar(ctx: Context, attrs: AttributeSet?) : SeekBar(ctx, attrs)
