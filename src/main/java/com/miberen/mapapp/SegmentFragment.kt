/*
 * Builds the page from its arguments. It finds the track by id in AppSettings, narrows the track's
 * lines to one segment when a segment index is given, and sums the point counts and metres over
 * the lines that remain for the details text. The title is the segment's 1-based number, or the
 * track's name. The delete button only hands the action on, and does so only when the hosting
 * activity implements TrackActions.Listener.
 */
package com.miberen.mapapp

import actions.TrackActions
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import data.AppSettings
import geo.GeoPoint
import util.DistanceUnits
import util.NumberFormatter
import util.format

/**
 * A page of the track details: the whole track "trackId", or its segment "track.segment" (0-based)
 * when that argument is given, with its number of points and distance. Its delete button asks the
 * host ([TrackActions.Listener]) to delete the track.
 */
class SegmentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_segment, container, false)
        val args = requireArguments()
        val track = AppSettings.getInstance(requireContext()).findTrack(args.getLong("trackId"))
        // -1 marks the whole track. The key check is needed because getInt returns 0, the first
        // segment, for a missing key.
        val segment = if (args.containsKey("track.segment")) args.getInt("track.segment") else -1
        // An index past the end gives an empty list, and so does a track that is not found, so the
        // page then shows 0 points and a zero distance.
        val lines = track?.getLines().orEmpty().let { if (segment >= 0) listOfNotNull(it.getOrNull(segment)) else it }
        // The distance is summed one line at a time, so no gap is counted between the end of one
        // line and the start of the next.
        val metres = lines.sumOf { l -> NumberFormatter.totalDistance(l.getPath().map { GeoPoint(it) }) }

        view.findViewById<TextView>(R.id.segment_title).text =
            if (segment >= 0) getString(R.string.segment_n, segment + 1) else track?.name
        view.findViewById<TextView>(R.id.segment_details).text = getString(
            R.string.segment_details, lines.sumOf { it.getPath().size },
            DistanceUnits.convert(metres, null).format(requireContext())
        )
        view.findViewById<View>(R.id.segment_delete).setOnClickListener {
            (activity as? TrackActions.Listener)?.onResultAction(TrackActions.ACTION_DELETE, null)
        }
        return view
    }
}
