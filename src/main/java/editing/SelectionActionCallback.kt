/*
 * Keeps an action mode's title at the coordinates of the map centre. `onCreateActionMode` stores
 * the mode and writes the title; `onCoordinateFormatChanged` can be called again to rewrite it.
 * After `onDestroyActionMode` clears the mode, that call has no effect, and `touchHandler`'s
 * reference to the mode is cleared too.
 */
package editing

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import com.miberen.mapapp.BaseMapActivity
import com.miberen.mapapp.CoordinateFormatFactory

/**
 * The selection mode: its title tells the coordinates of the map's centre in the format chosen in
 * the preferences.
 */
class SelectionActionCallback(private val activity: BaseMapActivity) : ActionMode.Callback {

    /**
     * Null before the mode is created and after it is destroyed.
     */
    private var mode: ActionMode? = null

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        this.mode = mode
        onCoordinateFormatChanged()
        return true
    }

    /** The coordinate format or reference changed: the title is written again. */
    fun onCoordinateFormatChanged() {
        val c = activity.mapView.getMapCenter()
        mode?.title = CoordinateFormatFactory.createFromDefaults(activity).describeCoords(c.lat, c.lon, " ")
    }

    /**
     * The menu is never updated after creation, and no item is ever handled.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false

    override fun onDestroyActionMode(mode: ActionMode) {
        this.mode = null
        activity.touchHandler.selectionActionMode = null
    }
}
