/*
 * Handles the action mode for the trim box. On creation it turns a screen rectangle, `rect` or
 * else the middle half of the map view in each direction, into a geographic box and sets it on
 * overlay 15. On destruction it removes overlay 15, clears `touchHandler`'s trim box mode and
 * refreshes the map.
 */
package editing

import android.graphics.RectF
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import androidx.core.view.doOnLayout
import app.map.overlay.BoundingBoxOverlay
import com.miberen.mapapp.BaseMapActivity
import com.miberen.mapapp.R
import geo.BoundingBox
import geo.GeoPoint

/**
 * The trim box mode: a box on the map, over [rect] of the view or else its middle half, that is
 * dragged by its corners or moved as a whole (BoundingBoxOverlay.onTouch). Closing the mode
 * takes the box off the map.
 */
class TrimBoxCallback(private val activity: BaseMapActivity, private val rect: RectF?) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.setTitle(R.string.trim_box)
        mode.subtitle = null
        val map = activity.mapView
        // A missing overlay manager or overlay gives null, and no box is set then.
        val box = activity.getOverlayManager()?.getOverlay(15) as BoundingBoxOverlay?
        // The box is made from the map once it has its size (after a rotation it has none yet).
        map.doOnLayout {
            // Example: a 1000×800 view gives the rectangle 250,200 to 750,600.
            val r = rect ?: RectF(map.width / 4f, map.height / 4f, map.width * 3 / 4f, map.height * 3 / 4f)
            val nw = GeoPoint().also { map.screenToGeoPoint(r.left, r.top, it) }
            val se = GeoPoint().also { map.screenToGeoPoint(r.right, r.bottom, it) }
            // The top-left corner supplies north and west, the bottom-right supplies south and
            // east, matching the argument order (north, east, south, west).
            box?.setBbox(BoundingBox(nw.lat, se.lon, se.lat, nw.lon))
        }
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false

    override fun onDestroyActionMode(mode: ActionMode) {
        // This removes the overlay that received the box in `onCreateActionMode`; the refresh
        // redraws the map without it.
        activity.getOverlayManager()?.removeOverlay(15)
        activity.touchHandler.setTrimBoxActionMode(null)
        activity.mapView.refresh()
    }
}
