/*
 * Runs an action mode whose only item, Save, stores a waypoint at the current map centre and then
 * closes the mode. The waypoint takes the default waypoint string as its name and the current time
 * as its timestamp.
 */
package editing

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import com.miberen.mapapp.BaseMapActivity
import com.miberen.mapapp.R
import db.WaypointDatabase
import model.ExportJob

/**
 * The add-waypoint mode: the map is moved under its centre, and Save stores a waypoint there.
 */
class AddWaypointCallback(private val activity: BaseMapActivity) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.setTitle(R.string.add_waypoint)
        mode.subtitle = null
        menu.add(0, R.id.menuWpSave, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    /**
     * Returning false tells the framework the menu did not change.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        if (item.itemId != R.id.menuWpSave) return false
        // The centre is normalized in place before its lat and lon are read.
        val c = activity.mapView.getMapCenter().apply { normalize() }
        WaypointDatabase.getInstance(activity).storeWaypoint(
            ExportJob(activity.getString(R.string.wp_default), c.lat, c.lon, System.currentTimeMillis()))
        mode.finish()
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // This runs on every close, after Save or back, so the touch handler never keeps a
        // finished mode.
        activity.touchHandler.addWaypointActionMode = null
    }
}
