package com.miberen.mapapp.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A label (the layout's android:text) above its value.
 */
open class LabelAndValueView(ctx: Context, attrs: AttributeSet?) : LinearLayout(ctx, attrs) {

    private val valueView = TextView(ctx)

    init {
        orientation = VERTICAL
        val a = ctx.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        addView(TextView(ctx).apply { text = a.getText(0) })
        a.recycle()
        addView(valueView)
    }

    fun setValueText(text: CharSequence?) {
        valueView.text = text
    }
}
