/*
 * Runs the main map screen. onCreate restores the map's position, scale and layer from
 * preferences, builds the overlays and the touch handler, applies the start extras or the saved
 * state, and binds to the tracking service. Layers are loaded through LayerKeys and shown only
 * after their asynchronous prepare succeeds. The service connection registers a callback that
 * moves the location overlay and refreshes the menu on track state changes, and it runs one
 * pending start action. onPause writes the map state back, onSaveInstanceState keeps the overlay
 * layer and touch state, and onDestroy undoes the binding and listeners.
 */
package com.miberen.mapapp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.location.Location
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.preference.PreferenceManager
import dialogs.ListSelectionDialog
import geo.GeoPoint
import geo.LocationFix
import layers.LayerKeys
import layers.OverlayDao
import layertoggle.LayerToggleFragment
import tracking.TrackState
import ui.ProStateHandler
import util.LocationUtils
import kotlin.math.roundToInt

/**
 * The main map screen: the map of the current layer (its id, centre, zoom and scale kept in the
 * preferences map.layer.id, map.lat, map.lon, map.zoom and map.scale), its overlays ([LayerSet]),
 * the layer toggle panel, the bottom-sheet and map-fragment containers that the [touchHandler]
 * fills, the options menu (the tracking menu and the base's items) and the binding to the
 * [TrackingService]. The start extras: map_start_location (a [GeoPoint] to centre on), frst.strt
 * (first start: the layer toggle panel opens), recovery_mode (the saved layer is not loaded),
 * as_action ([IntentActions]) and dl_go_pro (the store page).
 */
abstract class BaseMapActivity : TrackingActivity(), MapController, TileMapViewCallback, ListSelectionDialog.Callback {

    /**
     * Set in onCreate; reading it earlier throws, as with every lateinit here.
     */
    lateinit var mapView: ScreenTileMapView2
        private set

    lateinit var rootView: RelativeLayout
        private set

    /**
     * Created only after the overlays exist, and prefListener relies on it.
     */
    lateinit var touchHandler: TileMapTouchHandler
        private set

    /**
     * Null until onCreate builds the overlays, so the service callback reaches it only through
     * safe calls.
     */
    private var overlayManager: LayerSet? = null
    /**
     * Survives configuration changes: onRetainCustomNonConfigurationInstance hands it over, and
     * the next onCreate takes it back.
     */
    private lateinit var overlayHolder: OverlayHolder
    private lateinit var layers: LayerKeys
    private lateinit var prefs: SharedPreferences
    /**
     * The as_action extra of a fresh start. It is held until the service connects, then run once
     * and cleared.
     */
    private var pendingAction: String? = null
    /**
     * Made lazily by settings; onDestroy releases it only if it was made.
     */
    private var proState: ProStateHandler? = null

    /** The map controller of this screen: the activity itself. */
    val mapController: MapController
        get() = this

    /** The pro state, made on first use. */
    val settings: ProStateHandler
        get() = proState ?: ProStateHandler(application).also { proState = it }

    /** The layer toggle panel while it is open. */
    val navigationDrawerFragment: LayerToggleFragment?
        get() = supportFragmentManager.findFragmentByTag("layerToggle") as? LayerToggleFragment

    /** The route shown on the map, if any. */
    val currentRoute: RouteOverlay?
        get() = overlayManager?.getRouteOverlay()

    /**
     * Kept in a field so the same instance stays registered and can be unregistered in onDestroy.
     * Null keys are skipped.
     */
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
        if (key != null) touchHandler.onSharedPreferenceChanged(p, key)
    }

    /**
     * Only location updates and track state changes act on the screen; the other events are
     * ignored.
     */
    private val serviceCallback = object : TrackingServiceCallback.Stub() {
        override fun onLocationUpdate(l: Location?, trackStart: LocationFix?, hasMinDist: Boolean) {
            overlayManager?.updateLocation(l, trackStart, hasMinDist)
            mapView.redraw()
        }

        override fun onLocationRecorded(l: Location?, trackStart: LocationFix?) {}

        override fun onLocationFix(l: Location?) {}

        override fun onTrackEvent(gp: GeoPoint?) {}

        override fun onTrackStateChanged(newState: TrackState?) {
            // With no state the flags are 0.
            overlayManager?.updateTrackingOverlays(trackingService, newState?.flags ?: 0, 0)
            mapView.redraw()
            // Rebuilds the menu so onCreateOptionsMenu passes the new state to prepareOptionsMenu.
            invalidateOptionsMenu()
        }

        override fun onProgress(percent: Int, eta: Int) {}

        override fun onTimeUpdate(curTime: Long) {}
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of another type leaves the screen without a service or callback.
            val binder = service as? TrackingService.TrackingBinder ?: return
            trackingService = binder
            binder.registerCallback(serviceCallback)
            // The start action can only run here, since the service is not bound yet when onCreate
            // reads the extra. SHOW_LOCATION runs only if the permission check passes.
            when (pendingAction) {
                IntentActions.START_TRACKING -> binder.startRecording()
                IntentActions.SHOW_LOCATION -> if (TrackingActivityHelper.checkPermissions(this@BaseMapActivity)) binder.showCurrentLocation()
            }
            // Cleared so a later reconnection does not repeat the action.
            pendingAction = null
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Later calls through trackingService become no-ops until the next connection.
            trackingService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_map)
        rootView = findViewById(R.id.mainMapRoot)
        mapView = findViewById(R.id.mainMapView)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        layers = LayerKeys.getInstance(this)
        @Suppress("DEPRECATION")
        overlayHolder = lastCustomNonConfigurationInstance as? OverlayHolder ?: OverlayHolder()

        // The recovery mode starts without the saved layer, the default one is chosen instead.
        val layerId = if (intent.getBooleanExtra("recovery_mode", false)) -1L else prefs.getLong("map.layer.id", -1L)
        // Stored by onPause as degrees × 1e6, rounded: 47.5° is saved as 47500000. Zero is used
        // when nothing was saved.
        var lat = GeoPoint.fromE6(prefs.getInt("map.lat", 0))
        var lon = GeoPoint.fromE6(prefs.getInt("map.lon", 0))
        // The start location extra applies only on a fresh start; a recreated screen keeps the
        // centre saved by onPause.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<GeoPoint>("map_start_location")?.let {
                lat = it.lat
                lon = it.lon
            }
        }
        // Defaults: scale 1, pinch rotation on and zoom 0 when nothing was saved.
        mapView.baseScale = prefs.getFloat("map.scale", 1f)
        mapView.setPinchRotate(8, prefs.getBoolean("cb_map_pinch_rotate", true))
        mapView.initMap(this, ActivityHelper.getRootDir(this), null, this, lat, lon, prefs.getInt("map.zoom", 0))
        // The base layer is prepared asynchronously, so the map may draw without it at first.
        showLayer(layers.loadLayerAutoSelect(this, OverlayDao.LayerId(layerId), true), false)

        // Built after initMap, because the overlays attach to the map view.
        val overlays = LayerSet(this, mapView, overlayHolder)
        overlayManager = overlays
        // The stored waypoints and the grid, when its preference is on, are shown from the start.
        overlays.getOverlay(2)
        // Applies the grid preference now, as if it had just changed.
        overlays.onSharedPreferenceChanged(prefs, "cb_gridoverlay_enabled")
        // Must come before the listener is registered on the next line; a preference change would
        // otherwise reach an uninitialised touchHandler and throw.
        touchHandler = TileMapTouchHandler(this)
        prefs.registerOnSharedPreferenceChangeListener(prefListener)
        // The touch handler gets the back press first. If it does not use the press, this callback
        // is disabled so the next one, by default finishing the screen, runs, and is then enabled
        // again.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!touchHandler.handleBackPress()) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })

        // On recreation the overlay layer, overlays and touch state come from the bundle, and the
        // start extras are not applied again.
        if (savedInstanceState != null) {
            val overlayId = savedInstanceState.getLong("tiled_overlay_id", -1L)
            // -1 is what onSaveInstanceState writes when no overlay layer was shown.
            if (overlayId != -1L) showLayer(layers.loadLayer(this, OverlayDao.LayerId(overlayId)), true)
            overlays.restoreState(this, savedInstanceState)
            touchHandler.restoreState(savedInstanceState)
        } else {
            // Read only on a fresh start, so a rotation does not repeat the action, the store page
            // or the opening of the panel.
            pendingAction = intent.getStringExtra("as_action")
            if (intent.hasExtra("dl_go_pro")) startActivity(Intent(this, GoProActivity::class.java))
            if (intent.getBooleanExtra("frst.strt", false)) showLayerToggle()
        }

        // Runs after the map, overlays and handlers exist, so subclasses may use them.
        setupMainLayout(rootView)
        // BIND_AUTO_CREATE starts the service if needed. The connection callbacks arrive later,
        // after onCreate returns.
        bindService(Intent(this, TrackingService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Shows [layer] as the map's layer, or as its overlay layer, once it is prepared (its tile
     * server's URL may be looked up first); a layer that fails to prepare tells why.
     */
    private fun showLayer(layer: TiledMapLayer?, overlay: Boolean) {
        // A null overlay clears the overlay layer; a null base layer leaves the map's layer
        // unchanged.
        if (layer == null) return if (overlay) mapView.setTiledOverlay(null) else Unit
        layer.prepare(this, object : TiledMapLayer.TileCallback {
            override fun onReady(layer: TiledMapLayer, msgHeader: String?) {
                // prepare may finish after the screen is gone, so the result is then dropped.
                if (isDestroyed) return
                if (overlay) mapView.setTiledOverlay(layer) else mapView.setTiledMapLayer(layer)
                mapView.redraw()
            }

            override fun onError(layer: TiledMapLayer, errCode: TiledMapLayer.TileCallback.ErrorCode, msgHeader: String?) {
                // Only errors with a message are shown; the others stay silent.
                if (!isDestroyed && msgHeader != null) Toast.makeText(this@BaseMapActivity, msgHeader, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Lays out the main layout's parts once the map is set up; the base adds nothing.
     */
    protected open fun setupMainLayout(main: RelativeLayout) {}

    /** Opens the layer toggle panel. */
    abstract fun showLayerToggle()

    /** Centres the map on the last known location, if there is one. */
    open fun centerOnLastLocation() {
        // Without a last known location nothing moves.
        LocationUtils.getLastKnownLocation(this)?.let {
            mapView.centerOn(it.latitude, it.longitude)
            mapView.redraw()
        }
    }

    /** Shows the panel under the map that the touch handler's sheets go into. */
    fun showLayerPanel() {
        // Makes the sheet container visible; hiding it again is left to other code.
        findViewById<View>(ViewIds.bottomSheetContainer).visibility = View.VISIBLE
    }

    /** Lays the map out again for a changed screen, with its scale shown where it belongs. */
    fun updateScalebarPosition() {
        // requestLayout lays the view out again, and redraw paints it with the new size.
        mapView.requestLayout()
        mapView.redraw()
    }

    /**
     * Asks for the map provider's consent while the [storage] has none.
     */
    fun handleLicense(storage: ConsentHelper) {
        // The empty lambda means nothing follows once consent is given.
        if (storage.needsUpdate()) MapApp.getLayerProvider(this).onConsentRequired(this) {}
    }

    /** An activity result, handed on from [onActivityResult]. */
    protected open fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {}

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // The base result handling runs first, then the subclass hook.
        onActivityResult2(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Fixed ids from the companion, in group 0, both with order 0.
        menu.add(0, MNU_LAYERS, 0, R.string.menu_layers)
        menu.add(0, MNU_MY_LOCATION, 0, R.string.menu_my_location)
        // With no bound service the state passed is 0.
        prepareOptionsMenu(menu, trackingService?.state ?: 0)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        MNU_LAYERS -> {
            // Opens the panel when no fragment tagged layerToggle is found; otherwise it asks the
            // open one to close.
            navigationDrawerFragment?.closeDrawer() ?: showLayerToggle()
            true
        }
        MNU_MY_LOCATION -> {
            centerOnLastLocation()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * The layer id is written only when a base layer is shown, so the previous id stays otherwise.
     * Degrees × 1e6 fit an Int, since 180e6 is below 2^31.
     */
    override fun onPause() {
        super.onPause()
        val c = mapView.getMapCenter()
        val edit = prefs.edit()
        mapView.tiledMapLayer?.let { edit.putLong("map.layer.id", it.getId()) }
        edit.putInt("map.lat", (c.lat * 1e6).roundToInt())
            .putInt("map.lon", (c.lon * 1e6).roundToInt())
            .putInt("map.zoom", mapView.zoomLevel)
            .putFloat("map.scale", mapView.baseScale)
            .apply()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // -1 marks that no overlay layer is shown, matching the check in onCreate.
        outState.putLong("tiled_overlay_id", mapView.tiledOverlay?.getId() ?: -1L)
        overlayManager?.saveState(outState)
        touchHandler.saveState(outState)
    }

    @Deprecated("Deprecated in Java")
    override fun onRetainCustomNonConfigurationInstance(): Any = overlayHolder

    /**
     * The callback is unregistered before unbinding, so the service no longer calls into this
     * screen. super.onDestroy runs last, after everything is released.
     */
    override fun onDestroy() {
        trackingService?.unregisterCallback(serviceCallback)
        trackingService = null
        unbindService(connection)
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener)
        overlayManager?.onDestroy()
        proState?.release()
        mapView.release()
        super.onDestroy()
    }

    /** The unit chosen in the waypoint editor's lists goes to the touch handler. */
    override fun onListSelection(resultCode: Int, selected: ListSelectionDialog.TrackingBinderSelection, data: Intent?) =
        touchHandler.handleResult(resultCode, selected, data)

    /* *** TileMapViewCallback: the map's touches go to the touch handler *** */

    override fun onMapTouch(event: MotionEvent): Boolean = touchHandler.handleMapTouch(event)

    /**
     * A confirmed single tap goes to the overlays, such as waypoints.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean = touchHandler.handleOverlayTouch(e)

    /**
     * A long press passes its screen x and y to the touch handler.
     */
    override fun onLongPress(e: MotionEvent) {
        touchHandler.handleTap(e.x, e.y)
    }

    /* *** MapController: this screen has one map view, any mapIndex names it *** */

    override fun setBaseLayer(layer: LayerKeys.LayerEntry, mapIndex: Int): Boolean {
        // False only when the layer can't be loaded. True does not mean it is shown, because
        // prepare runs asynchronously.
        val l = layers.loadLayer(this, OverlayDao.LayerId(layer.id)) ?: return false
        showLayer(l, false)
        return true
    }

    /** Shows the overlay layer of [layer] over the map, or none with null. */
    override fun setTiledOverlayFromLayerInfo(layer: LayerKeys.LayerEntry?, mapIndex: Int): Boolean {
        // A null entry, or one that fails to load, clears the overlay layer and returns false.
        val l = layer?.let { layers.loadLayer(this, OverlayDao.LayerId(it.id)) }
        showLayer(l, true)
        return l != null
    }

    /**
     * There is only one map view, so there is nothing to select.
     */
    override fun selectMapView(mapIndex: Int) {}

    override fun getMapView(mapIndex: Int): LayerSelection = mapView

    override fun refreshMapView(mapIndex: Int) = mapView.redraw()

    override fun getOverlayManager(mapIndex: Int): LayerSet? = overlayManager

    /**
     * -1 when no base layer is shown.
     */
    override fun getMapViewId(mapIndex: Int): Long = mapView.tiledMapLayer?.getId() ?: -1L

    override fun setZoom(zoomLevel: Int) {
        // Sets the zoom level directly and redraws at once.
        mapView.zoomLevel = zoomLevel
        mapView.redraw()
    }

    private companion object {
        /**
         * Menu ids that onOptionsItemSelected checks; they must not clash with the ids of the
         * tracking menu items.
         */
        const val MNU_LAYERS = 160920
        const val MNU_MY_LOCATION = 160921
    }
}
