package app.views

import model.ItemHelper
import model.MapItem
import model.ResourceStrings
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

class WaypointInfoFragment : Fragment() {

	private val vm: MapViewModel by activityViewModels()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.overlay_item_info_waypoint, container, false)
		val tvTitle = root.findViewById<TextView>(R.id.tvTitle)
		val tvDescription = root.findViewById<TextView>(R.id.tvDescription)
		val ilvCoords = root.findViewById<InlineLabelAndValueView>(R.id.ilvCoords)
		val lavDataSource = root.findViewById<LabelAndValueView>(R.id.lavDataSource)

		val context = requireContext()
		val coordinateFormatter = CoordinateFormatFactory.createFromDefaults(context)

		// Title and description here come from the waypoint itself, not from titleData or
		// descriptionData.
		vm.waypointData.observe(viewLifecycleOwner) { wp ->
            bindWaypoint(tvTitle, tvDescription, ilvCoords, coordinateFormatter, lavDataSource, wp)
        }

		return root
	}

    /**
     * Binds the given waypoint to the views.
     */
    private fun bindWaypoint(
        tvTitle: TextView,
        tvDescription: TextView,
        ilvCoords: InlineLabelAndValueView,
        coordinateFormatter: Descriptions,
        lavDataSource: LabelAndValueView,
        waypoint: MapItem?
    ) {
		// A null waypoint leaves all views showing their previous values.
		if (waypoint != null) {
            // Observer callbacks run only while the view lifecycle is active, and the fragment is
            // attached then.
            val context = requireContext()
			// a blank name is replaced by a label for the item's kind
			val name = waypoint.getName()?.let {
				// A null name stays null and gives an empty title. Only a non-null blank name is
				// replaced.
				if (it.isBlank()) ResourceStrings.getKindLabel(context, ItemHelper.getKind(waypoint))
				else it
			}
			tvTitle.text = name
			val description = waypoint.getDescription()
			// Null, empty or whitespace-only descriptions hide the view.
			if (description == null || description.isBlank()) {
				tvDescription.visibility = View.GONE
			} else {
				tvDescription.text = description
				tvDescription.visibility = View.VISIBLE
			}

			ilvCoords.setValueText(coordinateFormatter.describeItem(waypoint.getPosition(), " "))
			lavDataSource.setValueText(coordinateFormatter.describeDetail(ItemHelper.getDetail(waypoint)))
		}
	}
}
