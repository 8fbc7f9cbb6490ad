package com.miberen.mapapp.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/**
 * A seek bar that hands its position on as a value: its [RangeValueMapper] turns the progress
 * (0 to max) into a value and tells the mapper's listener.
 */
class WideSeekbar(ctx: Context, attrs: AttributeSet?) : SeekBar(ctx, attrs) {

    fun interface ValueListener<T> {
        fun onValueChanged(value: T, fromUser: Boolean)
    }

    /**
     * Maps the progress linearly onto [from]..[to].
     */
    class RangeValueMapper(private val from: Float = 0f, private val to: Float = 100f) {
        private var listener: ValueListener<Float>? = null

        fun setValueListener(listener: ValueListener<Float>?) {
            this.listener = listener
        }

        internal fun map(bar: SeekBar, progress: Int, fromUser: Boolean) {
            listener?.onValueChanged(from + (to - from) * progress / bar.max.coerceAtLeast(1), fromUser)
        }
    }

    fun setValueMapper(mapper: RangeValueMapper) {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) = mapper.map(bar, progress, fromUser)
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }
}
