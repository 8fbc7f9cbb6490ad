/*
 * Shows a MarkerInfo stored not as a Parcelable but as three plain keys, "title", "lat" and "lon".
 * createArguments writes those keys both for callers building a new sheet and for writeItem.
 */
package sheets

import android.content.Context
import android.os.Bundle
import com.miberen.mapapp.R
import geo.GeoPoint
import navigation.MarkerInfo

/**
 * A marker of the route navigation: its title and position.
 */
class MarkerInfoFragment : BottomSheetFragment<MarkerInfo>() {

    /**
     * "lat" alone decides whether an item is present; a missing title reads as null.
     */
    override fun readItem(args: Bundle): MarkerInfo? =
        if (args.containsKey("lat")) MarkerInfo(GeoPoint(args.getDouble("lat"), args.getDouble("lon")), args.getString("title")) else null

    override fun writeItem(args: Bundle, item: MarkerInfo) {
        args.putAll(createArguments(item))
    }

    /**
     * A marker without a title gets the generic marker title.
     */
    override fun describe(ctx: Context, item: MarkerInfo) =
        (item.title ?: ctx.getString(R.string.sheet_marker)) to coords(item.point.lat, item.point.lon)

    companion object {
        fun createArguments(item: MarkerInfo) = Bundle().apply {
            putString("title", item.title)
            putDouble("lat", item.point.lat)
            putDouble("lon", item.point.lon)
        }
    }
}
