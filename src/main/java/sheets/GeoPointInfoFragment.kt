/*
 * Shows a GeoPoint kept as a Parcelable under "gp", with a fixed title from resources and the
 * point's coordinates as details, written by coords as "lat, lon".
 */
package sheets

import android.content.Context
import android.os.Bundle
import androidx.core.os.BundleCompat
import com.miberen.mapapp.R
import geo.GeoPoint

/**
 * A point on the map, e.g. where a marker was dropped: its coordinates.
 */
class GeoPointInfoFragment : BottomSheetFragment<GeoPoint>() {

    override fun readItem(args: Bundle) = BundleCompat.getParcelable(args, "gp", GeoPoint::class.java)

    override fun writeItem(args: Bundle, item: GeoPoint) = args.putParcelable("gp", item)

    override fun describe(ctx: Context, item: GeoPoint) = ctx.getString(R.string.sheet_geo_point) to coords(item.lat, item.lon)
}
