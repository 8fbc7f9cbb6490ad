/*
 * Hosts a ViewPager over one track. Page 0 shows the whole track, and when the track has more than
 * one segment, page n shows segment n-1. onCreate reads the track id extra, loads the track, and
 * wires the adapter and a page listener that toggles the "x of y" header. For tracks with several
 * segments it may play a simulated swipe, at most once per saved instance and once an hour, and it
 * records the time in the activity's preferences. A delete action removes the track off the main
 * thread, marks the track list changed and closes the screen.
 */
package com.miberen.mapapp

import model.ThemeSettings
import data.AppSettings
import actions.TrackActions
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.miberen.mapapp.ui.UiFeatures
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.ActivityUtils
import util.Logger
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Shows segments using a view-pager. First page has the overview over the whole track.
 *
 * Expects the "trackId" extra with the track id.
 */
@Suppress("MemberVisibilityCanBePrivate")
class TrackDetailsFragmentActivity : BaseLayoutActivity(), TrackActions.Listener {

    private lateinit var segmentHeader: TextView
    private lateinit var viewPager: ViewPager
    private lateinit var rootView: View

    /**
     * -1 means no id was passed; onCreate then stops early and onResultAction refuses to delete.
     */
    private var trackId: Long = -1
    /**
     * Set once a hint animation ends; it is saved in the instance state, so a recreated activity
     * does not replay the hint automatically.
     */
    private var hintShown: Boolean = false

    /**
     * Assigned only when the track is found; it stays uninitialised when the id is missing or
     * unknown.
     */
    private lateinit var adapter: SegmentsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        val edgeToEdge = UiFeatures.isEdgeToEdge()
        if (edgeToEdge) {
            enableEdgeToEdge()
        }
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_track_details_pager)

        rootView = findViewById(R.id.main)
        if (edgeToEdge) {
            UiFeatures.applyEdgeToEdgeInsets(rootView)
        }
        viewPager = findViewById(R.id.pager)
        segmentHeader = findViewById(R.id.segment_header)

        // The key is written only when the hint was shown, so a missing key or a null bundle both
        // mean false.
        hintShown = savedInstanceState?.takeIf { it.containsKey("segments_hint_shown") }?.run {
            getBoolean("segments_hint_shown")
        } ?: false

        // A null intent and a missing extra both fall back to -1.
        trackId = intent?.getLongExtra("trackId", -1) ?: -1
        if (trackId == -1L) {
            segmentHeader.text = "no id given"
            return
        }

        val track = AppSettings.getInstance(this).getTrackInfo(trackId)
        // An unknown id leaves the pager without an adapter and the screen empty.
        if (track != null) {
            adapter = SegmentsPagerAdapter(supportFragmentManager, track)
            viewPager.adapter = adapter
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // no op
                }

                // Position 0 is the overview, so the header hides; position p is segment p, e.g.
                // page 2 of a 3-segment track passes 2 and 3 to the x_of_y string.
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        segmentHeader.visibility = View.GONE
                    } else {
                        val segmentCount = track.getSegmentCount()
                        segmentHeader.text = getString(R.string.x_of_y, position, segmentCount)
                        segmentHeader.visibility = View.VISIBLE
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // no op
                }
            })

            // The hint runs 1250 ms later on the pager's handler, and showSegmentsHint reads the
            // pager's width and height at that moment.
            if (shouldShowHint(track)) {
                viewPager.postDelayed({
                    showSegmentsHint()
                }, 1250L)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Id 1234 is matched in onOptionsItemSelected; this item replays the hint without the
        // hourly check in shouldShowHint.
        menu.add(Menu.NONE, 1234, Menu.NONE, R.string.show_segments_hint)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            1234 -> {
                showSegmentsHint()
                return true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (hintShown) outState.putBoolean("segments_hint_shown", true)
    }

    private fun createMotionEvent(action: Int, x: Float, y: Float): MotionEvent {
        val now = System.currentTimeMillis()
        // obtain takes the down time and then the event time, so each event claims to be 100 ms
        // after its own down time, with meta state 0.
        return MotionEvent.obtain(now, now + 100, action, x, y, 0)
    }

    private fun shouldShowHint(trackInfo: ThemeSettings): Boolean {
        // max(1, count) > 1 is the same as count > 1. The check also needs no hint yet for this
        // instance and more than an hour since the stored time, which defaults to 0 so the first
        // time passes; e.g. a hint shown 30 minutes ago gives false.
        return !hintShown && Math.max(1, trackInfo.getSegmentCount()) > 1 && System.currentTimeMillis() - getPreferences(
            Context.MODE_PRIVATE
        ).getLong(KEY_LAST_HINT_TS, 0) > TimeUnit.HOURS.toMillis(1)
    }

    /** Simulates a swipe gesture on the pager to show that further pages exist. */
    private fun showSegmentsHint() {
        val w = viewPager.width.toFloat()
        // The drag starts at the inset from the right edge and at mid-height.
        val x0 = w - resources.getDimension(R.dimen.segments_hint_inset)
        val y0 = viewPager.height.toFloat() / 2f

        // Since x = x0 - xM at the end, the drag ends at a third of the width: width 900 and inset
        // 40 give x0 = 860, xM = 560 and an end point of 300.
        val xM = x0 - w / 3f

        // Drives the drag from 0 to 1 over 650 ms, slowing toward the end.
        val animation = ValueAnimator.ofFloat(0f, 1f)
        animation.repeatCount = 0
        animation.duration = 650L
        animation.interpolator = DecelerateInterpolator()
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The up event is sent at the start point x0, not at the last move position; only
                // after it does the snackbar offer to jump to page 1, and hintShown blocks
                // automatic replays.
                val motionEvent = createMotionEvent(MotionEvent.ACTION_UP, x0, y0)
                viewPager.dispatchTouchEvent(motionEvent)

                val snackbar = Snackbar.make(rootView, R.string.segments_hint, Snackbar.LENGTH_LONG)
                snackbar.setAction(android.R.string.ok) {
                    viewPager.currentItem = 1
                }.show()

                hintShown = true
            }

            override fun onAnimationCancel(animation: Animator) {
                val motionEvent = createMotionEvent(MotionEvent.ACTION_UP, x0, y0)
                viewPager.dispatchTouchEvent(motionEvent)
            }

            // The down event opens the gesture that the move events and the final up event
            // continue.
            override fun onAnimationStart(animation: Animator) {
                val motionEvent = createMotionEvent(MotionEvent.ACTION_DOWN, x0, y0)
                viewPager.dispatchTouchEvent(motionEvent)
            }
        })
        animation.addUpdateListener { updatedAnimator: ValueAnimator ->
            if (ActivityUtils.isActivityAlive(this)) {
                try {
                    val animValue = updatedAnimator.animatedValue as Float
                    val x = x0 - xM * animValue
                    val motionEvent = createMotionEvent(MotionEvent.ACTION_MOVE, x, y0)
                    viewPager.dispatchTouchEvent(motionEvent)
                } catch (e: Exception) {
                    Logger.i(e)
                }
            }
        }

        animation.start()

        // Written when the animation starts, for both automatic and menu-triggered hints, so a
        // manual replay also postpones the automatic hint by an hour.
        getPreferences(Context.MODE_PRIVATE).edit {
            putLong(KEY_LAST_HINT_TS, System.currentTimeMillis())
        }
    }

    override fun onResultAction(actionCode: Int, returnData: Intent?) {
        // Only deletion is handled, and only when a valid id was given.
        if (actionCode == TrackActions.ACTION_DELETE && trackId != -1L) {
            AppSettings.getInstance(this).let { dbUtil ->
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.IO) {
                        dbUtil.deleteTrack(trackId)
                    }
                    TrackList.setChanged(true)
                    finish()
                }
            }
        }
    }

    override fun onTrackUpdated(actionCode: Int, returnData: Intent?) {
        // not implemented here
    }

    override fun onTrackAction(actionCode: Int) {
        // not implemented here
    }

    override fun onSegmentAction(actionCode: Int) {
        // not implemented here
    }

    companion object {
        private const val KEY_LAST_HINT_TS = "last_hint_show_ts"
    }

    private class SegmentsPagerAdapter(fm: FragmentManager, private val trackInfo: ThemeSettings) :
        FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            // A track with 0 or 1 segment gets a single overview page; one with n > 1 segments
            // gets n + 1 pages, e.g. 3 segments give 4 pages.
            val sc = max(trackInfo.getSegmentCount(), 1)
            return if (sc > 1) sc + 1 else sc
        }

        override fun getItem(position: Int): Fragment {
            val fragment = SegmentFragment()
            fragment.arguments = Bundle().apply {
                putLong("trackId", trackInfo.id)
                // Page 0 omits the segment argument, meaning the whole track; page p passes
                // segment index p - 1, e.g. page 1 gives segment 0.
                if (position > 0) putInt("track.segment", position - 1)
            }
            return fragment
        }
    }
}
