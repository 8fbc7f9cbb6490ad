/*
 * Looks up the localized label of an item kind in the string resources.
 */
package model

import android.content.Context
import com.miberen.mapapp.R

/**
 * Texts shown for item kinds.
 */
object ResourceStrings {

    /** The label for an item of [kind] that has no name of its own. */
    fun getKindLabel(ctx: Context, kind: MapItemType): String = ctx.getString(
        when (kind) {
            // The when covers every kind, so a new MapItemType entry won't compile until it gets a
            // string here.
            MapItemType.POINT -> R.string.kind_point
            MapItemType.LINE -> R.string.kind_line
            MapItemType.POLYGON -> R.string.kind_polygon
        }
    )
}
