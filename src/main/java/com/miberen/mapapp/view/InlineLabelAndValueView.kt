package com.miberen.mapapp.view

import android.content.Context
import android.util.AttributeSet

/**
 * A label (the layout's android:text) and its value on one line.
 */
class InlineLabelAndValueView(ctx: Context, attrs: AttributeSet?) : LabelAndValueView(ctx, attrs) {
    init {
        orientation = HORIZONTAL
    }
}
