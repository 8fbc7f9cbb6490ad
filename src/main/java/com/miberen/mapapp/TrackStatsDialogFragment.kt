/*
 * A dialog that shows a summary of the tracks whose ids arrive in its arguments. onCreate copies
 * the ids into trackIds, and onCreateView loads the matching tracks through AppSettings. It then
 * shows the track count, the smallest and largest track time and the summed distance converted to
 * display units.
 */
package com.miberen.mapapp

import data.AppSettings
import util.DistanceUnits
import util.TimeFormatter
import util.format
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import kotlin.math.max
import kotlin.math.min

/**
 * Shows stats of one or more tracks
 */
class TrackStatsDialogFragment : DialogFragment() {

    /**
     * Filled once in onCreate and read in onCreateView, so arguments must be set before the
     * fragment is created.
     */
    private val trackIds = ArrayList<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // A missing key or a null array leaves the list empty.
        if (args != null && args.containsKey("trackIds")) {
            args.getLongArray("trackIds")?.forEach {
                trackIds.add(it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(ResourceIdsPrimary.dlg_track_stats, container, false)
        val ctx = requireContext()

        val tvNoOfTracks = view.findViewById<TextView>(ViewIds.tv_track_count)
        val tvStartTime = view.findViewById<TextView>(ViewIds.tv_start_time)
        val tvEndTime = view.findViewById<TextView>(ViewIds.tv_end_time)
        val tvTotalDistance = view.findViewById<TextView>(ViewIds.tv_total_distance)

        val tracks = AppSettings.get(ctx).loadTracks(trackIds)
        // With no tracks loaded the view is returned as inflated, with no values filled in.
        if (tracks.isNullOrEmpty()) {
            return view
        }

        // Starting at the extreme Long values lets the first track replace both; times 100, 300
        // and 200 give 100 and 300.
        var firstStart = Long.MAX_VALUE
        var latestEnd = Long.MIN_VALUE
        var totalDistance = 0.0
        tracks.forEach {
            firstStart = min(firstStart, it.time)
            latestEnd = max(latestEnd, it.time)
            totalDistance += it.distance()
        }

        tvNoOfTracks.text = tracks.size.toString()
        tvStartTime.text = TimeFormatter.format(firstStart)
        tvEndTime.text = TimeFormatter.format(latestEnd)
        // The summed distance goes through DistanceUnits.convert with a null second argument
        // before formatting with the context.
        tvTotalDistance.text = DistanceUnits.convert(totalDistance, null).format(ctx)

        return view
    }
}
