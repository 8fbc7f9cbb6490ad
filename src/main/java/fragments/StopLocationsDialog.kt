/*
 * Lists stop locations as a short time followed by coordinates; picking one sends its position and
 * label to the tracking service as the go-to target. The binder and the list live in companion
 * fields, shared by every instance. So `setTrackingService` and `setStopLocations` must be called
 * before the dialog is created.
 */
package fragments

import android.app.Dialog
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.miberen.mapapp.R
import com.miberen.mapapp.TrackingService
import geo.GeoPoint
import util.NumberFormatter
import java.text.DateFormat
import java.util.Date

/**
 * Lists the stop locations of the recording (time and position); a tap makes one the go-to
 * target. The service and the list are handed over before the dialog is shown.
 */
class StopLocationsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read once, so the click handler works on the same list the labels were built from, even
        // if `setStopLocations` is called while the dialog is open.
        val list = stopLocations
        val labels = list.map { label(it) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.stop_locations)
            .setItems(labels.toTypedArray()) { _, which ->
                trackingService?.setGoto(GeoPoint(list[which].latitude, list[which].longitude), labels[which])
            }
            .create()
    }

    companion object {
        /**
         * Read when an item is tapped; while it is null, a tap does nothing.
         */
        private var trackingService: TrackingService.TrackingBinder? = null
        private var stopLocations: List<Location> = emptyList()

        fun setTrackingService(binder: TrackingService.TrackingBinder?) {
            trackingService = binder
        }

        fun setStopLocations(list: List<Location>) {
            stopLocations = list
        }

        /**
         * The short time, two spaces, then the latitude and longitude separated by a comma.
         */
        private fun label(l: Location) = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(l.time)) + "  " +
            NumberFormatter.formatCoordinate(l.latitude) + ", " + NumberFormatter.formatCoordinate(l.longitude)
    }
}
