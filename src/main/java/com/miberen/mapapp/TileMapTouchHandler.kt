/*
 * Routes map touches, taps and back presses to whichever interactive mode is on, and shows at most
 * one bottom sheet for whatever was hit. The tap and touch entry points ask the route controller
 * first, then the waypoint controller, then other modes such as the trim box. Only after that do
 * they hit-test overlays in a fixed order, and the first match consumes the event. Every bottom
 * sheet goes through showBottomSheet, which keeps one fragment under a single tag and either swaps
 * it or returns the existing one for an in-place update. Each mode is a nullable action-mode or
 * controller field, where null means off, and saveState and restoreState carry these fields across
 * activity recreation.
 */
package com.miberen.mapapp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.RectF
import android.location.Location
import android.os.Bundle
import android.os.Vibrator
import android.view.MotionEvent
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import data.ListStore
import dialogs.ListSelectionDialog
import dialogs.WaypointEditorFragment
import editing.AddWaypointCallback
import editing.RouteController
import editing.SelectionActionCallback
import editing.TrimBoxCallback
import editing.WaypointController
import layers.GDFeaturesOverlay
import app.map.overlay.MapItem
import layers.MapLocationMarkerOverlay
import model.ExportJob
import geo.GeoPoint
import model.RouteInfo
import navigation.MarkerInfo
import tracking.TrackState
import routecalc.CalcRouteFragment
import routing.GeoSettings
import routing.NavigationUpdateInfo
import routenav.RouteNavOverlay
import search.SearchResult
import sheets.BottomSheetFragment
import sheets.FeatureDetailsFragment
import sheets.FeatureInfoFragment
import sheets.GeoPointInfoFragment
import sheets.LocationInfoFragment
import sheets.MarkerInfoFragment
import sheets.RouteInfoFragment
import sheets.SearchResultFragment
import sheets.TrackInfoFragment
import util.BitFlags
import util.ConnectivityHelper
import util.DialogUtils
import util.LocationUtils
import util.Logger
import util.UnitFormat
import util.Units
import util.VibratorHelper

/**
 * Handles the touch events and the interactive modes (selection, trim box,
 * route and waypoint editing, navigation) of BaseMapActivity.
 */
class TileMapTouchHandler(tileMapActivity: BaseMapActivity) : ItemChangeListener {

    /**
     * Host activity; the overlay manager, map view, tracking service and fragment manager used
     * throughout all come from it.
     */
    private val activity: BaseMapActivity = tileMapActivity

    // Action modes
    var selectionActionMode: ActionMode? = null
    /**
     * Kept so that coordinate-format preference changes can be forwarded while selection mode is
     * on.
     */
    private var selectionActionCallback: SelectionActionCallback? = null
    /**
     * Non-null while the trim box mode runs; set by startTrimBox or setTrimBoxActionMode, cleared
     * by handleBackPress or finishTrimBox.
     */
    private var trimBoxActionMode: ActionMode? = null
    /**
     * Assigned by startNewRoute and openRoute and nulled only in handleBackPress; route mode is on
     * only while the controller also reports isActive.
     */
    var routeController: RouteController? = null
        private set
    /**
     * Never nulled here, so after finish() isWaypointEditing depends on the controller's own
     * isActive turning false.
     */
    var waypointController: WaypointController? = null
        private set
    /**
     * Non-null while the add-waypoint action mode runs; handleBackPress finishes and clears it.
     */
    var addWaypointActionMode: ActionMode? = null

    // Navigation fragment reference
    private var navSupsFragment: NavigationUpdateInfo? = null

    // Last touched point and items
    private var lastTouchPoint: GeoPoint? = null
    /**
     * Waypoint whose details sheet was opened last; a second tap on the same waypoint redraws the
     * map but does not reopen the sheet.
     */
    private var lastHighlightedItem: ExportJob? = null
    /**
     * Waypoint pressed in route or waypoint mode; while set, later gesture events are swallowed
     * until UP or CANCEL clears it.
     */
    private var routeDragItem: ExportJob? = null

    private val appContext: Context = activity.applicationContext
    private val mapView: ScreenTileMapView2 = activity.mapView
    private val vibrator: Vibrator = VibratorHelper.getVibrator(appContext)

    /**
     * A getter rather than a stored value, so each use reads the activity's current fragment
     * manager.
     */
    private val fragMgr: FragmentManager
        get() = activity.supportFragmentManager

    /**
     * Read once from the default preferences, default false; onSharedPreferenceChanged keeps it
     * current afterwards.
     */
    private var longClickEnabled: Boolean = PreferenceManager.getDefaultSharedPreferences(appContext)
        .getBoolean("mrkr.lng_clck", false)

    /**
     * Timestamps in milliseconds, -1 until first set; placeLocationMarker writes lastTapTime and
     * handleTap writes lastLongPressTime.
     */
    private var lastTapTime: Long = -1L
    private var lastLongPressTime: Long = -1L

    /**
     * Returns the existing sheet only when one of the same class is already shown, so the caller
     * can update it in place. It returns null after adding a new sheet or after an error, so the
     * caller's update block is skipped and a new sheet works from its own arguments.
     */
    private fun showBottomSheet(sheet: BottomSheetFragment<*>): BottomSheetFragment<*>? {
        try {
            val tx = fragMgr.beginTransaction()
            val bottomFrag = fragMgr.findFragmentByTag("bottom_sheet_frag")

            if (bottomFrag != null) {
                // A sheet of another class is told it is being replaced, then removed, and the new
                // one added in the same transaction.
                if (bottomFrag::class.java != sheet::class.java) {
                    activity.showLayerPanel()
                    (bottomFrag as? BottomSheetFragment<*>)?.onReplaced()
                    tx.remove(bottomFrag)
                    tx.add(ViewIds.bottomSheetContainer, sheet, "bottom_sheet_frag").commit()
                    return null
                }
                // Same class already present: nothing is committed, and the transaction begun
                // above is simply dropped.
                return bottomFrag as BottomSheetFragment<*>
            }

            activity.showLayerPanel()
            tx.add(ViewIds.bottomSheetContainer, sheet, "bottom_sheet_frag").commit()
        } catch (e: Exception) {
            // Any exception from the lookup or transaction is logged and swallowed; the caller
            // then gets null.
            Logger.logException(e)
        }
        return null
    }

    /**
     * If a MarkerInfoFragment is already open, the new fragment f is discarded and the open one
     * receives the item through update.
     */
    private fun showMarkerInfo(item: MarkerInfo): Unit {
        val f = MarkerInfoFragment()
        f.arguments = MarkerInfoFragment.createArguments(item)
        showBottomSheet(f)?.let { sheet ->
            if (sheet is MarkerInfoFragment) sheet.update(appContext, item)
        }
    }

    /**
     * Feature sheets carry the item as a parcelable; an open FeatureInfoFragment is updated in
     * place instead.
     */
    private fun showFeatureInfo(item: MapItem): Unit {
        val f = FeatureInfoFragment()
        f.arguments = Bundle().apply {
            putParcelable("dfi", item)
        }

        // The map is centred on the item's position, when it has one, before the sheet is shown.
        val position = item.getPosition()
        position?.let {
            mapView.centerOn(it.latitude, it.longitude)
        }

        showBottomSheet(f)?.let { sheet ->
            if (sheet is FeatureInfoFragment) sheet.update(appContext, item)
        }
    }

    /**
     * A missing tracking service counts as state 0, so the check is false in that case.
     */
    private fun isNavigatingCheck(): Boolean {
        val mf: Int = activity.trackingService?.state ?: 0
        return BitFlags.hasFlag(mf, 2112)
    }

    // Dismisses the bottom sheet unless a location marker was placed within the last two seconds
    private fun canHandleTap(): Boolean {
        // Short-circuit order matters: dismissBottomSheet runs only after more than 2000 ms. For
        // example, a tap 1500 ms after placeLocationMarker returns false at once and leaves the
        // sheet that placement just opened.
        return System.currentTimeMillis() - lastTapTime > 2000 && dismissBottomSheet()
    }

    private fun findCalcRouteFragment(): CalcRouteFragment? {
        return activity.supportFragmentManager.findFragmentByTag("frag_calc_route_on_map") as CalcRouteFragment?
    }

    private fun isMeasureModeActive(): Boolean = false

    /**
     * Comparing with true turns a null controller into false.
     */
    private fun isRouteActive(): Boolean = routeController?.isActive == true

    private fun isWaypointEditing(): Boolean = waypointController?.isActive == true

    private fun isTrimBoxActive(): Boolean = trimBoxActionMode != null

    private fun isSelectionActive(): Boolean = selectionActionMode != null

    /**
     * Yields the device location only when the location overlay exists, is visible and was hit;
     * otherwise null.
     */
    private fun getLocationAtEvent(event: MotionEvent): Location? {
        val o = activity.getOverlayManager() ?: return null
        val locOverlay = o.getLocationOverlay()
        if (locOverlay?.isVisible == true && locOverlay.hitTest(event)) return locOverlay.location
        return null
    }

    /**
     * Hit-tests the raw event coordinates against the waypoint overlay; an invisible or missing
     * overlay gives null.
     */
    private fun getItemAtEvent(event: MotionEvent): ExportJob? {
        val o = activity.getOverlayManager() ?: return null
        val wpOverlay = o.getWaypointOverlay()
        if (wpOverlay?.isVisible == true) {
            return wpOverlay.getWaypointAt(event.x, event.y)
        }
        return null
    }

    /**
     * Drops a marker at the touched screen point, centres on it and opens its coordinate sheet.
     */
    private fun placeLocationMarker(x: Float, y: Float): Unit {
        // Stamped before the overlay-manager check, so the 2 s guard in canHandleTap starts even
        // when no marker can be placed.
        lastTapTime = System.currentTimeMillis()
        val o = activity.getOverlayManager() ?: return

        val markerPos = GeoPoint()
        // screenToGeoPoint fills markerPos in place instead of returning a new point.
        mapView.screenToGeoPoint(x, y, markerPos)

        // Normalised first, so the marker, the centring and the info sheet all see the same
        // coordinates.
        markerPos.normalize()
        val marker = o.getOverlay(24) as MapLocationMarkerOverlay
        marker.setMarkerLocation(markerPos)
        mapView.centerOn(markerPos.latitude, markerPos.longitude)
        showGeoPointInfo(markerPos)
        lastTouchPoint = markerPos
    }

    /**
     * Prefers the cached navigation fragment and falls back to a tag lookup; if neither exists the
     * update is dropped.
     */
    fun onNavigationUpdate(ctx: Context, navigationUpdateInfo: TrackState): Unit {
        val sups = navSupsFragment
            ?: fragMgr.findFragmentByTag("frag_nav_sups_on_map") as NavigationUpdateInfo?
        sups?.onNavigationUpdate(ctx, navigationUpdateInfo)
    }

    /**
     * Closes exactly one layer per press and returns true; false tells the caller that nothing
     * here took the back press.
     */
    fun handleBackPress(): Boolean {
        // Priority: Bottom Sheet > Selection > TrimBox > Route > AddWaypoint > CalcRoute > Navigation > Waypoints

        if (dismissBottomSheet()) return true

        if (isSelectionActive()) {
            selectionActionMode?.finish()
            // Cleared right after finish so isSelectionActive is false immediately, without
            // waiting for any callback.
            selectionActionMode = null
            return true
        }

        if (isTrimBoxActive()) {
            trimBoxActionMode?.finish()
            trimBoxActionMode = null
            return true
        }

        if (isRouteActive()) {
            routeController?.finish()
            routeController = null
            return true
        }

        if (addWaypointActionMode != null) {
            addWaypointActionMode?.finish()
            addWaypointActionMode = null
            return true
        }

        // True both when the route-calculation fragment handled back itself and when it was
        // removed.
        if (dismissCalcRouteFragment()) return true

        // While navigating, back removes the navigation panel, drops the cached reference and
        // stops navigation on the service.
        if (isNavigatingCheck()) {
            val navFrag = fragMgr.findFragmentByTag("frag_nav_sups_on_map")
            navFrag?.let {
                fragMgr.beginTransaction().remove(it).commit()
            }
            navSupsFragment = null
            activity.trackingService?.stopNavigation()
            return true
        }

        // Only finished, not nulled; see the waypointController field.
        if (isWaypointEditing()) {
            waypointController?.finish()
            return true
        }

        return false
    }

    /**
     * Returns true when the tap was consumed. Controller hits also vibrate. When long-click
     * markers are enabled and no route, selection or waypoint mode is on, the tap places a
     * location marker.
     */
    fun handleTap(x: Float, y: Float): Boolean {
        if (isRouteActive() && routeController?.onTap(x, y) == true) {
            VibratorHelper.vibrate(vibrator)
            return true
        }

        if (isWaypointEditing() && waypointController?.onTap(x, y) == true) {
            VibratorHelper.vibrate(vibrator)
            return true
        }

        if (isMeasureModeActive()) {
            if (findCalcRouteFragment()?.onTap(x, y) == true) {
                VibratorHelper.vibrate(vibrator)
                return true
            }
            return false
        }

        if (longClickEnabled && !isRouteActive() && !isSelectionActive() && !isWaypointEditing()) {
            placeLocationMarker(x, y)
            // Recorded so that handleOverlayTouch skips tile reloads for the next 3000 ms.
            lastLongPressTime = System.currentTimeMillis()
            return true
        }

        return false
    }

    /**
     * Restores at most one mode, checked in this order: trim box, then the am.addwp.active key
     * (which saveState writes from selectionActionMode, and which restarts selection mode), then
     * route editing. The first true flag wins.
     */
    fun restoreState(savedInstanceState: Bundle): Unit {
        savedInstanceState.let { b ->
            if (b.containsKey("am.trimbbox.active") && b.getBoolean("am.trimbbox.active")) {
                startTrimBox()
                return
            }

            if (b.containsKey("am.addwp.active") && b.getBoolean("am.addwp.active")) {
                startSelectionMode()
                return
            }

            if (b.containsKey("am.route.active") && b.getBoolean("am.route.active")) {
                // openRoute builds a fresh controller for the saved id and also dismisses any
                // bottom sheet.
                val routeId = b.getLong("am.route.route_id")
                openRoute(routeId)
                return
            }
        }
    }

    /**
     * Every flag is written on each save; the route id is added only while a route is active.
     */
    fun saveState(outState: Bundle): Unit {
        outState.putBoolean("am.addwp.active", selectionActionMode != null)
        outState.putBoolean("am.trimbbox.active", trimBoxActionMode != null)
        outState.putBoolean("am.route.active", isRouteActive())

        if (isRouteActive()) {
            // isRouteActive being true implies routeController is non-null, so the !! cannot throw
            // here.
            outState.putLong("am.route.route_id", routeController!!.routeId)
        }
    }

    /**
     * Both coordinate keys trigger the same refresh, and only while selection mode is on; the
     * instruction flag defaults to true, as in showNavSups.
     */
    fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String): Unit {
        when (key) {
            "mrkr.lng_clck" -> longClickEnabled = sharedPreferences.getBoolean(key, false)
            "pref_def_coord_format" -> if (isSelectionActive()) {
                selectionActionCallback?.onCoordinateFormatChanged()
            }
            "pref_def_coord_ref" -> if (isSelectionActive()) {
                selectionActionCallback?.onCoordinateFormatChanged()
            }
            "cb_nav_show_instructions" -> {
                val nav = fragMgr.findFragmentByTag("frag_nav_sups_on_map") as NavigationUpdateInfo?
                nav?.setShowInstructions(sharedPreferences.getBoolean(key, true))
            }
        }
    }

    /**
     * Order: editing controllers, the location dot, drawn features, then closing the bottom sheet,
     * and last a possible tile reload. Returns true when something consumed the touch.
     */
    fun handleOverlayTouch(e: MotionEvent): Boolean {
        if (isRouteActive() && routeController?.onSingleTap(e) == true) return true
        if (isWaypointEditing() && waypointController?.onSingleTap(e) == true) return true

        val o = activity.getOverlayManager()

        if (o != null) {
            val locOverlay = o.getLocationOverlay()
            if (locOverlay?.isVisible == true && locOverlay.hitTest(e)) {
                locOverlay.location?.let { loc -> showLocationInfo(loc) }
                return true
            }

            if (o.isOverlayActive(27)) {
                val featuresOverlay = o.getOverlay(27) as GDFeaturesOverlay
                val drawnFeatureInfo = featuresOverlay.getFeatureAt(e.x, e.y)
                if (drawnFeatureInfo != null) {
                    // The feature sheet opens only on ACTION_DOWN, but any action over a feature
                    // is consumed so the map does not react to it.
                    if (e.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_DOWN) showDrawnFeature(drawnFeatureInfo)
                    return true
                }
            }
        }

        // When this tap merely closed the sheet, it is consumed and nothing else happens.
        if (canHandleTap()) {
            return true
        }

        // For example, online with the last marker placed 5000 ms ago, both tile layers reload and
        // false is returned; at 2000 ms nothing reloads.
        if (System.currentTimeMillis() - lastLongPressTime > 3000 && ConnectivityHelper.isOnline(appContext)) {
            mapView.tiledMapLayer?.reload()
            mapView.tiledOverlay?.reload()
        }

        return false
    }

    /**
     * Route and waypoint modes always return from inside their blocks, so the overlays below see
     * touches only when neither mode is active.
     */
    fun handleMapTouch(e: MotionEvent): Boolean {
        val action = e.action and MotionEvent.ACTION_MASK

        // Route Controller Touch
        if (isRouteActive()) {
            // On press, the location dot takes priority over a waypoint; only a waypoint press
            // starts a drag through routeDragItem.
            if (action == MotionEvent.ACTION_DOWN) {
                val l = getLocationAtEvent(e)
                if (l != null) {
                    routeController?.selectPoint(LocationUtils.toGeoPoint(l), false)
                    return true
                }
                val wp = getItemAtEvent(e)
                if (wp != null) {
                    routeController?.selectPoint(wp.geoPoint, false)
                    routeDragItem = wp
                    return true
                }
            } else if (routeDragItem != null) {
                // While a drag is active, UP or CANCEL ends it and other actions are swallowed, so
                // the controller never gets them.
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    routeDragItem = null
                    return true
                } else if (e.action != MotionEvent.ACTION_DOWN) return true
            }
            // Touches that are not claimed above go to the controller, whose answer becomes the
            // result.
            return routeController?.onTouch(e) == true
        }

        // Waypoint Controller Touch
        if (isWaypointEditing()) {
            // Same pattern as route mode, sharing routeDragItem.
            if (action == MotionEvent.ACTION_DOWN) {
                val l = getLocationAtEvent(e)
                if (l != null) {
                    waypointController?.selectPoint(LocationUtils.toGeoPoint(l), false)
                    return true
                }
                val wp = getItemAtEvent(e)
                if (wp != null) {
                    waypointController?.selectPoint(wp.geoPoint, false)
                    routeDragItem = wp
                    return true
                }
            } else if (routeDragItem != null) {
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    routeDragItem = null
                    return true
                } else if (e.action != MotionEvent.ACTION_DOWN) return true
            }
            return waypointController?.onTouch(e) == true
        }

        // Trim box active
        if (isTrimBoxActive()) {
            val o = activity.getOverlayManager()
            val bboxOverlay = o?.getBoundingBoxOverlay()

            if (bboxOverlay?.onTouch(e, mapView) == true) return true
        }

        // Normal Touch Handling
        val o = activity.getOverlayManager() ?: return false

        // Overlays are tried in this order: tracks, routes, navigation markers, search results,
        // waypoints. A hit returns true for every action, but a sheet opens only on ACTION_DOWN.
        if (o.isOverlayActive(3)) {
            val trackOverlay = o.getTrackOverlay()
            if (trackOverlay?.hitTest(e) == true) {
                if (action == MotionEvent.ACTION_DOWN) {
                    val id = trackOverlay.selectedTrackId
                    // An id of -1 means the overlay holds no selection, so no sheet opens.
                    if (id != -1L) showTrackDetails(id)
                }
                return true
            }
        }

        if (o.isOverlayActive(10)) {
            val rOverlay = o.getRouteOverlay()
            if (rOverlay?.hitTest(e) == true) {
                if (action == MotionEvent.ACTION_DOWN) {
                    val id = rOverlay.selectedRouteId
                    if (id != -1L) showRouteInfo(id)
                }
                return true
            }
        }

        if (o.isOverlayActive(29)) {
            // A nullable cast, so a missing overlay is simply skipped.
            val m = o.getOverlay(29) as RouteNavOverlay?
            if (m?.hitTest(e) == true) {
                if (action == MotionEvent.ACTION_DOWN) {
                    val markerInfo = m.selectedMarker
                    markerInfo?.let { showMarkerInfo(it) }
                }
                return true
            }
        }

        val mo = o.getSearchResultOverlay()
        if (mo?.isVisible == true && mo.hitTest(e)) {
            val result = mo.selectedResult
            if (result != null && action == MotionEvent.ACTION_DOWN) {
                showSearchResult(result)
            }
            return true
        }

        val wpo = o.getWaypointOverlay()
        if (wpo?.isVisible == true) {
            if (wpo.hitTest(e)) {
                if (action == MotionEvent.ACTION_DOWN) {
                    val item = wpo.selectedWaypoint
                    item?.let {
                        // Comparing with the last highlighted item prevents reopening the same
                        // details sheet; the map is still redrawn to show the highlight.
                        if (it != lastHighlightedItem) showFeatureDetails(it.getId())
                        lastHighlightedItem = it
                        mapView.invalidate()
                    }
                }
                return true
            }
        }

        return false
    }

    /**
     * Clearing lastHighlightedItem means the next tap on that same waypoint opens its details
     * again. Returns true only if a bottom sheet was found.
     */
    fun dismissBottomSheet(): Boolean {
        val sheet = fragMgr.findFragmentByTag("bottom_sheet_frag")

        if (sheet != null && sheet is BottomSheetFragment<*>) {
            lastTouchPoint = null
            lastHighlightedItem = null
            sheet.hide()
            mapView.refresh()
            return true
        }
        return false
    }

    /**
     * Passing null turns the trim box mode off here without finishing any action mode.
     */
    fun setTrimBoxActionMode(actionMode: ActionMode?): Unit {
        trimBoxActionMode = actionMode
    }

    /**
     * The location goes in through setItem rather than arguments; an open LocationInfoFragment is
     * updated instead.
     */
    fun showLocationInfo(currentLocation: Location): Unit {
        val f = LocationInfoFragment()
        f.setItem(currentLocation)

        showBottomSheet(f)?.let { sheet ->
            if (sheet is LocationInfoFragment) sheet.update(appContext, currentLocation)
        }
    }

    /**
     * Stores the route in RouteHolder and opens the editor dialog. For example, an id of -1 with
     * closing false gives the new-route title, action 2311, no negative button and extra
     * routeInfoId -1.
     */
    fun showRouteEditor(closing: Boolean, route: RouteInfo): Unit {
        RouteHolder.setRoute(route)
        val routeInfo = route.info

        val f = WaypointEditorFragment()
        f.arguments = Bundle().apply {
            putBoolean("store_with_on_finish_listener", true)
            val resId = if (routeInfo.getId() == -1L) ResourceIdsSecondary.titleNewRoute else ResourceIdsSecondary.titleExistingRoute
            putString("title", appContext.getString(resId))

            putString("name.sug", routeInfo.name)
            // When closing, the dialog gets a negative button text, cannot be cancelled, and is
            // sent with action 2312 instead of 2311.
            if (closing) {
                putString("bt.neg.txt", appContext.getString(ResourceIdsSecondary.negativeButtonText))
                putBoolean("cnclbl", false)
            }
            putInt("action", if (closing) 2312 else 2311)
            putBundle("xtra", Bundle().apply { putLong("routeInfoId", routeInfo.getId()) })
        }

        DialogUtils.showDialogFragment(activity, f)
    }

    /**
     * The point is passed as a parcelable; an open GeoPointInfoFragment is updated with it
     * instead.
     */
    fun showGeoPointInfo(gp: GeoPoint): Unit {
        val f = GeoPointInfoFragment()
        f.arguments = Bundle().apply { putParcelable("gp", gp) }

        showBottomSheet(f)?.let { sheet ->
            if (sheet is GeoPointInfoFragment) sheet.update(appContext, gp)
        }
    }

    /**
     * The route id goes into arguments for a new sheet, or into update for an open
     * RouteInfoFragment.
     */
    fun showRouteInfo(routeInfoId: Long): Unit {
        val f = RouteInfoFragment()
        f.arguments = Bundle().apply {
            putLong("routeId", routeInfoId)
        }

        showBottomSheet(f)?.let { sheet ->
            if (sheet is RouteInfoFragment) sheet.update(appContext, routeInfoId)
        }
    }

    /**
     * Centres the map on the result before the sheet appears.
     */
    fun showSearchResult(searchResult: SearchResult): Unit {
        val lat = searchResult.latitude
        mapView.centerOn(lat, searchResult.longitude)

        val f = SearchResultFragment()
        f.arguments = Bundle().apply {
            putParcelable("searchResult", searchResult)
        }

        showBottomSheet(f)?.let { sheet ->
            if (sheet is SearchResultFragment) sheet.update(appContext, searchResult)
        }
    }

    /**
     * Same pattern as showRouteInfo, keyed by track id.
     */
    fun showTrackDetails(trackId: Long): Unit {
        val f = TrackInfoFragment()
        f.arguments = Bundle().apply {
            putLong("trackId", trackId)
        }

        showBottomSheet(f)?.let { sheet ->
            if (sheet is TrackInfoFragment) sheet.update(appContext, trackId)
        }
    }

    /**
     * Drawn features use the feature-info sheet, which also centres on the feature when it has a
     * position.
     */
    fun showDrawnFeature(drawnFeatureInfo: MapItem) : Unit {
        showFeatureInfo(drawnFeatureInfo)
    }

    /**
     * Same pattern as showTrackDetails, keyed by waypoint or feature id.
     */
    fun showFeatureDetails(id: Long): Unit {
        val f = FeatureDetailsFragment()
        f.arguments = Bundle().apply {
            putLong("featureId", id)
        }
        showBottomSheet(f)?.let { sheet ->
            if (sheet is FeatureDetailsFragment) sheet.update(appContext, id)
        }
    }

    /**
     * Start a route calculation from the given start point
     */
    fun startRouteCalcFrom(startPoint: GeoPoint, fetchStartName: Boolean = false): Boolean {
        // Returns false and changes nothing when route calculation is unavailable. Otherwise it
        // stops tracking when state flag 4096 is set, stops guidance, closes the sheet and adds
        // the fragment under the tag that findCalcRouteFragment and dismissCalcRouteFragment use.
        if (!canStartRouteCalc()) return false

        val mf = activity.trackingService?.state ?: 0
        if (BitFlags.hasFlag(mf, 4096) && activity.trackingService != null) {
            activity.trackingService?.stopTracking()
        }
        activity.trackingService?.stopGuidance()
        dismissBottomSheet()

        val tx = fragMgr.beginTransaction()
        val calcRouteFrag: Fragment = CalcRouteFragment().apply {
            arguments = Bundle().apply {
                putParcelable("startPoint", startPoint)
                putBoolean("fetchStartName", fetchStartName)
            }
        }
        tx.add(ViewIds.mapFragmentContainer, calcRouteFrag, "frag_calc_route_on_map").commit()

        return true
    }

    fun startRouteCalcBetween(
        startPoint: GeoPoint,
        endPoint: GeoPoint,
        fetchStartName: Boolean = true
    ): Boolean {
        // Same steps as startRouteCalcFrom, with an end point added; fetchStartName defaults to
        // true here.
        if (!canStartRouteCalc()) return false

        val mf = activity.trackingService?.state ?: 0
        if (BitFlags.hasFlag(mf, 4096) && activity.trackingService != null) {
            activity.trackingService?.stopTracking()
        }
        activity.trackingService?.stopGuidance()
        dismissBottomSheet()

        val tx = fragMgr.beginTransaction()
        val calcRouteFrag: Fragment = CalcRouteFragment().apply {
            arguments = Bundle().apply {
                putParcelable("startPoint", startPoint)
                putParcelable("endPoint", endPoint)
                putBoolean("fetchStartName", fetchStartName)
            }
        }
        tx.add(ViewIds.mapFragmentContainer, calcRouteFrag, "frag_calc_route_on_map").commit()

        return true
    }

    /**
     * False without a tracking service, when the service state matches mask 1920, or without a
     * route provider. Otherwise an offline provider is enough, and an online one needs
     * connectivity.
     */
    fun canStartRouteCalc(): Boolean {
        val tservice = activity.trackingService ?: return false

        if (BitFlags.hasFlag(tservice.state, 1920)) return false
        val routeProvider = GeoSettings.getRouteProvider(appContext) ?: return false
        return routeProvider.isOffline || ConnectivityHelper.isOnline(appContext)
    }

    /**
     * The fragment handles back first through onBackPressed; if it declines, it is removed. Both
     * cases return true.
     */
    fun dismissCalcRouteFragment(): Boolean {
        val calcRouteFrag = fragMgr.findFragmentByTag("frag_calc_route_on_map")

        return if (calcRouteFrag != null) {
            val crf = calcRouteFrag as CalcRouteFragment
            if (crf.onBackPressed()){
                true
            } else {
                fragMgr.beginTransaction().remove(calcRouteFrag).commit()
                true
            }
        } else false
    }

    /**
     * Start a new route
     */
    fun startNewRoute(): Unit {
        // Storing the started controller makes isRouteActive route all taps and touches to it.
        dismissBottomSheet()
        RouteController(activity).apply {
            this.start()
            routeController = this
        }
    }

    /**
     * Start waypoint editing, optionally for a specific waypoint
     */
    fun startWaypointEditing(wpId2Edit: Long = -1L): Unit {
        // The default id of -1 is passed straight to the controller.
        dismissBottomSheet()
        activity.showLayerPanel()
        WaypointController(activity, wpId2Edit).apply {
            this.start()
            waypointController = this
        }
    }

    /**
     * Open the route editor for an existing route
     */
    fun openRoute(routeId: Long): Unit {
        // Also used by restoreState to reopen the saved route.
        dismissBottomSheet()
        RouteController(activity, routeId).apply {
            this.start()
            routeController = this
        }
    }

    /**
     * Start waypoint editing and edit the waypoints identified by its ids
     */
    fun startWaypointEditingByIds(wpIds: LongArray): Unit {
        // Passes -1 as the single id together with the id array.
        dismissBottomSheet()
        waypointController = WaypointController(activity, -1L, wpIds).apply {
            this.start()
        }
    }

    /**
     * The fragment gets onRemove before its removal is committed; the cached reference is cleared
     * even if no fragment was found.
     */
    fun removeNavSups(): Unit {
        (fragMgr.findFragmentByTag("frag_nav_sups_on_map") as NavigationUpdateInfo?)?.apply {
            onRemove()
            val tx = fragMgr.beginTransaction()
            tx.remove(this).commit()
        }
        navSupsFragment = null
    }

    /**
     * Adds the navigation panel only if none is attached under its tag; otherwise it just caches
     * the existing one.
     */
    fun showNavSups(): Unit {
        val navSupsFrag = fragMgr.findFragmentByTag("frag_nav_sups_on_map")
        if (navSupsFrag == null) {
            navSupsFragment = NavigationUpdateInfo().apply {
                val prefs = PreferenceManager.getDefaultSharedPreferences(this@TileMapTouchHandler.activity)
                // The instruction flag is set before the fragment is added, with the same default
                // of true as in onSharedPreferenceChanged.
                setShowInstructions(prefs.getBoolean("cb_nav_show_instructions", true))

                fragMgr.beginTransaction().add(
                    ViewIds.mapFragmentContainer,
                    this,
                    "frag_nav_sups_on_map"
                ).commit()
            }
        } else {
            navSupsFragment = navSupsFrag as NavigationUpdateInfo?
        }
    }

    /**
     * Start the add waypoint action mode
     */
    fun startAddWaypointMode(): Unit {
        dismissBottomSheet()
        // A null return from startSupportActionMode leaves the mode off.
        addWaypointActionMode = activity.startSupportActionMode(AddWaypointCallback(activity))
    }

    fun previousNavStep(): Boolean {
        // Returns true whenever navigation is on, even if no navigation panel is present to move.
        if (isNavigatingCheck()) {
            (fragMgr.findFragmentByTag("frag_nav_sups_on_map") as NavigationUpdateInfo?)?.showPreviousStep()
            return true
        }
        return false
    }

    /**
     * Start the trim box (bounding box) selection mode
     */
    fun startTrimBox(rect: RectF? = null): Unit {
        // The optional rect goes to the callback as the starting box; the map is refreshed so the
        // box is drawn.
        dismissBottomSheet()
        trimBoxActionMode = activity.startSupportActionMode(TrimBoxCallback(activity, rect))
        mapView.refresh()
    }

    fun nextNavStep(): Boolean {
        if (isNavigatingCheck()) {
            (fragMgr.findFragmentByTag("frag_nav_sups_on_map") as NavigationUpdateInfo?)?.showNextStep()
            return true
        }
        return false
    }

    fun finishTrimBox(): Unit {
        // Does nothing when the trim box is not active.
        if (trimBoxActionMode != null) {
            trimBoxActionMode?.finish()
            trimBoxActionMode = null
        }
    }

    /**
     * Start the selection action mode
     */
    fun startSelectionMode(): Unit {
        dismissBottomSheet()
        // The callback is kept before starting so onSharedPreferenceChanged can reach it.
        selectionActionCallback = SelectionActionCallback(activity)
        selectionActionMode = activity.startSupportActionMode(selectionActionCallback!!)
    }

    /**
     * Check if we're currently in any editing/selection mode
     */
    fun isAnyModeActive(): Boolean {
        // Add-waypoint mode and navigation are not counted here.
        return isSelectionActive() || isRouteActive() || isWaypointEditing() || isTrimBoxActive()
    }

    /**
     * Called when items have been selected
     */
    override fun onItemsChanged(itemType: ItemActions.ItemType, actionCode: Int, vararg selectedIDs: Long) {
        // Code 24 adds a waypoint to the route and 2318 adds its point to the waypoint editor.
        // Only the first stored waypoint of the selected ids is used, and nothing happens when the
        // lookup is empty or the matching mode is off. Other codes and itemType are ignored.
        when (actionCode) {
            24 -> {
                if (isRouteActive()) {
                    val selItems = ListStore.getInstance(appContext).getWaypoints(selectedIDs)

                    if (!selItems.isNullOrEmpty()) {
                        routeController?.addWaypoint(selItems.first())
                    }
                }
            }
            2318 -> {
                if (isWaypointEditing()) {
                    val selItems = ListStore.getInstance(appContext).getWaypoints(selectedIDs)

                    if (!selItems.isNullOrEmpty()) {
                        waypointController?.addPoint(selItems.first().geoPoint)
                    }
                }
            }
        }
    }

    fun isAddWaypointActive(): Boolean = addWaypointActionMode != null

    /**
     * Applies the unit chosen in a selection dialog to the waypoint controller
     */
    fun handleResult(resultCode: Int, selected: ListSelectionDialog.TrackingBinderSelection, data: Intent?): Unit {
        // Code 4566 sets the controller's unit and 4565 its ETE unit. Units.Type.CUSTOM becomes
        // null, and update is called afterwards. Without a waypoint controller the result is
        // ignored.
        when (resultCode) {
            4566 -> {
                waypointController?.let {
                    val chosenUnit = (selected as WaypointController.Selection).unitType
                    it.setUnit(if (chosenUnit != Units.Type.CUSTOM) UnitFormat.Item(chosenUnit) else null)
                    it.update()
                }
            }
            4565 -> {
                waypointController?.let {
                    val chosenUnit = (selected as WaypointController.Selection).unitType
                    it.setEteUnit(if (chosenUnit != Units.Type.CUSTOM) UnitFormat.Item(chosenUnit) else null)
                    it.update()
                }
            }
        }
    }
}
