/*
 * Brings a hidden hint line back into view with the platform fade-in animation, but only when the
 * line has text.
 */
package Y

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

/**
 * A hint line over a list.
 */
object HintUi {

    /** Shows [view] again, fading in, if it holds a hint. */
    fun show(ctx: Context, view: TextView) {
        if (view.text.isNullOrBlank()) return
        view.visibility = View.VISIBLE
        view.startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in))
    }
}
