/*
 * Shows an Android Location kept as a Parcelable under "location": a fixed title, then the
 * coordinates and, when the fix carries one, its accuracy on a second line.
 */
package sheets

import android.content.Context
import android.location.Location
import android.os.Bundle
import androidx.core.os.BundleCompat
import com.miberen.mapapp.R

/**
 * The device's location: its coordinates and accuracy.
 */
class LocationInfoFragment : BottomSheetFragment<Location>() {

    /** Sets the location shown once the sheet is added. */
    fun setItem(l: Location) {
        // Replaces the whole arguments bundle, so it belongs before the sheet is added; a sheet
        // already shown takes new fixes through update.
        arguments = Bundle().apply { writeItem(this, l) }
    }

    override fun readItem(args: Bundle) = BundleCompat.getParcelable(args, "location", Location::class.java)

    override fun writeItem(args: Bundle, item: Location) = args.putParcelable("location", item)

    /**
     * The accuracy in metres is cut to a whole number, e.g. 12.7 becomes 12; without an accuracy
     * the details are the coordinates alone.
     */
    override fun describe(ctx: Context, item: Location) = ctx.getString(R.string.my_location) to
        coords(item.latitude, item.longitude) + if (item.hasAccuracy()) "\n" + ctx.getString(R.string.sheet_accuracy, item.accuracy.toInt()) else ""
}
