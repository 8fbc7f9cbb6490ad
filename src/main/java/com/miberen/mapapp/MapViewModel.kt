/*
 * Holds a style color registry, map view and center overlay for the screen, and releases the map
 * view when the view model is cleared.
 */
package com.miberen.mapapp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.map.overlay.CenterOverlay
import com.miberen.mapapp.Styles.StyleColorRegistry
import com.miberen.mapapp.ScreenTileMapView2 as MapViewport

class MapViewModel(app: Application) : AndroidViewModel(app) {

    var tileCache: StyleColorRegistry? = null
    var mapView: MapViewport? = null

    var overlay: CenterOverlay? = null

    companion object {

        private fun releaseMapView(vm: MapViewModel) {
            vm.mapView?.release()
        }
    }

    init {
        // Runs when the view model is cleared; nothing happens if mapView is null.
        addCloseable { releaseMapView(this) }
    }
}
