package app.views

import model.Track
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.miberen.mapapp.CoordinateFormatFactory
import com.miberen.mapapp.Descriptions
import com.miberen.mapapp.R
import com.miberen.mapapp.view.InlineLabelAndValueView
import com.miberen.mapapp.view.LabelAndValueView

class TrackInfoFragment : Fragment() {

	/**
	 * Scoped to the host activity, so values set there or by sibling fragments reach this view.
	 */
	private val vm: MapViewModel by activityViewModels()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.overlay_item_info_track, container, false)
		val tvTitle = root.findViewById<TextView>(R.id.tvTitle)
		val tvDescription = root.findViewById<TextView>(R.id.tvDescription)
		val ilvCoords = root.findViewById<InlineLabelAndValueView>(R.id.ilvCoords)
		val lavDataSource = root.findViewById<LabelAndValueView>(R.id.lavDataSource)
		val ilvNrPoints = root.findViewById<InlineLabelAndValueView>(R.id.ilvNrPoints)
		val ilvNrLines = root.findViewById<InlineLabelAndValueView>(R.id.ilvNrLines)
		val ilvNrPolygons = root.findViewById<InlineLabelAndValueView>(R.id.ilvNrPolygons)
		val ilvNrRoutes = root.findViewById<InlineLabelAndValueView>(R.id.ilvNrRoutes)
		val ilvNrTracks = root.findViewById<InlineLabelAndValueView>(R.id.ilvNrTracks)

		// Observers are bound to viewLifecycleOwner, so they end with the view and are not
		// duplicated when the view is recreated.
		vm.titleData.observe(viewLifecycleOwner) { bindTitle(tvTitle, it) }
		vm.descriptionData.observe(viewLifecycleOwner) { bindDescription(tvDescription, it) }

		val context = requireContext()
		// Built once per onCreateView and shared by every later track update of this view.
		val coordinateFormatter = CoordinateFormatFactory.createFromDefaults(context)

		vm.trackData.observe(viewLifecycleOwner) { track ->
			bindStats(ilvCoords, coordinateFormatter, lavDataSource, ilvNrPoints, ilvNrLines, ilvNrPolygons, ilvNrRoutes, ilvNrTracks, track)
		}

		return root
	}

	private fun bindTitle(tvTitle: TextView, title: String?) {
		// A null title shows empty text.
		tvTitle.text = title
	}

	private fun bindDescription(tvDescription: TextView, description: String?) {
		// Null, empty or whitespace-only descriptions hide the view instead of showing blank text.
		if (description.isNullOrBlank()) {
			tvDescription.visibility = View.GONE
		} else {
			tvDescription.text = description
			tvDescription.visibility = View.VISIBLE
		}
	}

	private fun bindStats(
        ilvCoords: InlineLabelAndValueView,
        coordinateFormatter: Descriptions,
        lavDataSource: LabelAndValueView,
        ilvNrPoints: InlineLabelAndValueView,
        ilvNrLines: InlineLabelAndValueView,
        ilvNrPolygons: InlineLabelAndValueView,
        ilvNrRoutes: InlineLabelAndValueView,
        ilvNrTracks: InlineLabelAndValueView,
        track: Track?
    ) {
		// A null track leaves the previously shown stats unchanged. The views are not cleared.
		if (track != null) {
			ilvCoords.setValueText(coordinateFormatter.describeItem(track.getBounds().getCenter(), " "))
			lavDataSource.setValueText(coordinateFormatter.describeSource(track.getBounds(), " "))

			// Number of contained items per kind
			ilvNrPoints.setValueText(track.getPoints().size.toString())
			ilvNrLines.setValueText(track.getLines().size.toString())
			ilvNrPolygons.setValueText(track.getPolygons().size.toString())
			ilvNrRoutes.setValueText(track.getRoutes().size.toString())
			ilvNrTracks.setValueText(track.getTracks().size.toString())
		}
	}
}
