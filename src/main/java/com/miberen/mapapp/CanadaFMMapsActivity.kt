/*
 * A map activity on top of BaseMapActivity2 that shows a layer toggle fragment and zooms out to
 * level 4 after centering on the last location. Menu handling goes to the base class.
 */
package com.miberen.mapapp

import android.view.Menu
import android.view.MenuItem
import layertoggle.LayerToggleFragment

class CanadaFMMapsActivity : BaseMapActivity2() {

    companion object {}

    override fun showLayerToggle() {
        // Each call adds a new LayerToggleFragment with tag "layerToggle" into the toggle
        // container.
        supportFragmentManager.beginTransaction().add(ViewIds.layerToggleContainer, LayerToggleFragment(), "layerToggle")
            .commit()
    }

    override fun centerOnLastLocation() {
        super.centerOnLastLocation()
        // Runs after the base class has centered the map, so level 4 replaces any zoom the base
        // class set.
        mapController.setZoom(4)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Returns true whatever the base returns, so Android always shows the menu.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }
}
