/*
 * Builds a three-field form for latitude, longitude and name, prefilled from the optional
 * "orderLoc" Location. On OK it parses the numbers and passes a GeoPoint with the typed name to
 * the hosting TrackingActivity's tracking service. Nothing is set when the host is another
 * activity or the service is null.
 */
package dialogs

import android.app.Dialog
import android.location.Location
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.miberen.mapapp.R
import com.miberen.mapapp.ResourceIdsSecondary
import com.miberen.mapapp.TrackingActivity
import geo.GeoPoint

/**
 * Asks for the coordinates and the name of a go-to target, starting from the location "orderLoc"
 * when given, and hands the target to the tracking service.
 */
class ChooseGotoOrder : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        @Suppress("DEPRECATION")
        val loc = arguments?.getParcelable<Location>("orderLoc")
        // A local helper that makes a numeric field whose keyboard allows a sign and a decimal
        // point. The field is prefilled only when value is non-null.
        fun field(hint: Int, value: Double?) = EditText(ctx).apply {
            setHint(hint)
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            // Double.toString keeps the full value, so 48.1371 shows as "48.1371". Without a
            // location the field shows only its hint.
            value?.let { setText(it.toString()) }
        }
        val lat = field(R.string.goto_latitude, loc?.latitude)
        val lon = field(R.string.goto_longitude, loc?.longitude)
        val name = EditText(ctx).apply { setHint(R.string.goto_name) }
        val form = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(lat)
            addView(lon)
            addView(name)
        }
        return AlertDialog.Builder(ctx)
            .setTitle(ResourceIdsSecondary.goToCoordsLabel)
            .setView(form)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val la = lat.text.toString().toDoubleOrNull()
                val lo = lon.text.toString().toDoubleOrNull()
                // Only a position on the earth becomes the target.
                if (la != null && lo != null && la in -90.0..90.0 && lo in -180.0..180.0) {
                    (activity as? TrackingActivity)?.trackingService?.setGoto(GeoPoint(la, lo), name.text.toString())
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
