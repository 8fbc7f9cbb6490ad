/*
 * Reads a pasted link on OK and passes the first valid position that parse finds to the hosting
 * TrackingActivity's tracking service. The whole link text becomes the target's name. Text without
 * a usable pair does nothing.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.miberen.mapapp.R
import com.miberen.mapapp.ResourceIdsSecondary
import com.miberen.mapapp.TrackingActivity
import geo.GeoPoint

/**
 * Takes a location link (a geo: URI or a map link such as a shared location's, "...?q=lat,lon")
 * and hands its position to the tracking service as the go-to target.
 */
class ChooseLinkOrder : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val link = EditText(requireContext()).apply { setHint(R.string.goto_link) }
        return AlertDialog.Builder(requireContext())
            .setTitle(ResourceIdsSecondary.goToLinksLabel)
            .setView(link)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                parse(link.text.toString())?.let {
                    (activity as? TrackingActivity)?.trackingService?.setGoto(it, link.text.toString())
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        /**
         * Matches two signed decimals separated by a comma and optional whitespace. For example,
         * "48.137, -11.575" gives the groups "48.137" and "-11.575". No exponent or leading "+" is
         * accepted.
         */
        private val LAT_LON = Regex("(-?\\d+(?:\\.\\d+)?),\\s*(-?\\d+(?:\\.\\d+)?)")
        /**
         * Matches the same pair right after "?q=" or "&q=". Because the sequence is lazy and these
         * matches come first, bare pairs are examined only when no q= pair lies on the earth.
         */
        private val QUERY_LAT_LON = Regex("[?&]q=" + LAT_LON.pattern)

        /** The "lat,lon" pair of a q= parameter, else the first pair of [link], that lies on the earth, or null. */
        fun parse(link: String): GeoPoint? = (QUERY_LAT_LON.findAll(link) + LAT_LON.findAll(link))
            .map { GeoPoint(it.groupValues[1].toDouble(), it.groupValues[2].toDouble()) }
            .firstOrNull { it.latitude in -90.0..90.0 && it.longitude in -180.0..180.0 }
    }
}
