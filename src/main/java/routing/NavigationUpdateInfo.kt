/*
 * Shows one step of the route held by RouteHolder: a step counter and, unless hidden, that step's
 * point label. The step index and the instruction flag are the panel's only state, and they
 * survive recreation through the saved-state bundle. Every change ends in bind: navigation
 * updates, the step buttons and the instruction toggle all call it. bind reads the route afresh
 * each time and clamps the index, so a route that shrank or vanished never leaves the step out of
 * range.
 */
package routing

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.miberen.mapapp.R
import com.miberen.mapapp.RouteHolder
import androidx.fragment.app.Fragment
import tracking.TrackState

/**
 * The navigation panel over the map: the current step of the route in [RouteHolder] and, when
 * instructions are shown, its instruction (a route point's "label").
 */
class NavigationUpdateInfo : Fragment() {

    /**
     * Zero-based index into the route's points; bind clamps it, e.g. 7 on a 5-point route becomes
     * 4.
     */
    private var step = 0
    private var showInstructions = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.frag_nav_sups, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Null on first creation, when the defaults above stay.
        savedInstanceState?.let {
            step = it.getInt("step")
            showInstructions = it.getBoolean("instr", true)
        }
        bind()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("step", step)
        outState.putBoolean("instr", showInstructions)
    }

    /** A new tracking state: the panel shows the route's current step again. */
    fun onNavigationUpdate(ctx: Context, state: TrackState) = bind()

    fun setShowInstructions(show: Boolean) {
        showInstructions = show
        bind()
    }

    fun showNextStep() {
        val n = RouteHolder.getRoute()?.points?.size ?: 0
        // With no route n is 0, so the test fails and the step stays where it is.
        if (step < n - 1) step++
        bind()
    }

    fun showPreviousStep() {
        if (step > 0) step--
        bind()
    }

    /** Told before the panel is removed; it holds nothing beyond its view. */
    fun onRemove() {}

    private fun bind() {
        // Calls that arrive before the view exists or after it is gone change only the fields, and
        // onViewCreated draws them later.
        val v = view ?: return
        val points = RouteHolder.getRoute()?.points ?: emptyList()
        // With no points the upper bound is 0 rather than -1, so coerceIn always gets a valid
        // range.
        step = step.coerceIn(0, maxOf(points.size - 1, 0))
        v.findViewById<TextView>(R.id.navStep).text = if (points.isEmpty()) "" else getString(R.string.nav_step, step + 1, points.size)
        v.findViewById<TextView>(R.id.navInstruction).apply {
            text = points.getOrNull(step)?.getAttribute("label")
            visibility = if (showInstructions) View.VISIBLE else View.GONE
        }
    }
}
