/*
 * Shows a MapItem kept as a Parcelable under "dfi". Its details join the subtitle and the
 * position's coordinates with a line break, leaving out whichever is null, so both missing gives
 * an empty text.
 */
package sheets

import android.content.Context
import android.os.Bundle
import androidx.core.os.BundleCompat
import app.map.overlay.MapItem

/**
 * A feature drawn on the map: its title, subtitle and position.
 */
class FeatureInfoFragment : BottomSheetFragment<MapItem>() {

    override fun readItem(args: Bundle) = BundleCompat.getParcelable(args, "dfi", MapItem::class.java)

    override fun writeItem(args: Bundle, item: MapItem) = args.putParcelable("dfi", item)

    override fun describe(ctx: Context, item: MapItem) =
        item.getTitle(ctx) to listOfNotNull(item.getSubtitle(ctx), item.getPosition()?.let { coords(it.lat, it.lon) }).joinToString("\n")
}
