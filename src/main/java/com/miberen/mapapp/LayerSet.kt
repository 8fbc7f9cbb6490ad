/*
 * Keeps one lazily created instance of each map overlay kind and adds, updates and removes those
 * overlays on a MapView, addressing each kind by an integer type id that typeOf derives from the
 * overlay's exact class. Callers get or create overlays through getOverlay/getOverlayWithParams
 * and drop them with removeOverlay; tracking flags, location fixes, navigation updates and
 * item-database changes are routed to the overlays that currently exist. Preference changes are
 * pushed into existing overlays as they arrive, and three overlays (ground, waypoint ground, route
 * navigation) live in the optional holder rather than in fields. The set of active type ids is
 * written to a Bundle by saveState and rebuilt by restoreState, and onDestroy must be called to
 * unregister the database and preference listeners that registration added.
 */
package com.miberen.mapapp

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.content.res.Resources
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.RemoteException
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.preference.PreferenceManager
import com.miberen.mapapp.MapStylePrefs.StyleReader
import com.miberen.mapapp.ui.ScreenUtils
import common.CommonColorRes
import common.CommonDimenRes
import common.CommonStringRes
import db.TrackDatabase
import db.WaypointDatabase
import icons.MarkerIcon
import layers.AuxiliaryOverlay
import app.map.overlay.BoundingBoxOverlay
import app.map.overlay.CompassOverlay
import app.map.overlay.CrosshairOverlay
import app.map.overlay.DirectionOverlay
import overlay.GotoOverlay
import layers.GroundOverlay
import app.map.overlay.LocationOverlay
import app.map.overlay.LocationSource
import app.map.overlay.MarkerOverlay
import app.map.overlay.RangeOverlay
import app.map.overlay.SurfaceOverlay
import app.map.overlay.TrackOverlay
import mapres.MapDimens
import geo.GeoPoint
import geo.LocationFix
import navigation.NavigationUpdateInfo
import app.map.overlay.CenterOverlay
import overlays.LineOverlay
import overlays.SelectionOverlay
import overlays.WaypointGroundOverlay
import overlays.WaypointOverlay
import routenav.RouteLineOverlay
import routenav.RouteNavOverlay
import util.Logger as AppLog
import util.BitFlags
import java.util.ArrayList
import java.util.HashSet

/**
 * Creates, holds and removes the overlays shown on a [MapView]. Every overlay kind is addressed by an
 * integer type id (see [typeOf]).
 */
class LayerSet(ctx: Context, private val mapView: MapView, private val holder: OverlayHolder? = null) :
    ItemDbListener, OnSharedPreferenceChangeListener {

    /**
     * Each overlay field is null until getOverlayWithParams creates it, and removeOverlay sets it
     * back to null after taking it off the map, so a null field means that kind is not on the map.
     */
    private var crosshairOverlay: CrosshairOverlay? = null
    private var waypointOverlayField: WaypointOverlay? = null
    private var trackOverlay: TrackOverlay? = null
    /**
     * Holds either a LiveTrackLineStyle or a LiveTrackOverlay, depending on the
     * pref_live_track_style_type_bc preference; refreshLiveTrackStyle swaps between the two.
     */
    private var liveTrackStyle: LiveTrackStyle? = null
    private var locationOverlay: LocationOverlay? = null
    private var gotoOverlay: GotoOverlay? = null
    private var routeOverlay: RouteOverlay? = null
    private var routeLineOverlay: RouteLineOverlay? = null
    private var directionOverlay: DirectionOverlay? = null
    private var gridOverlay: GridOverlayImpl? = null
    private var surfaceOverlay: SurfaceOverlay? = null
    private var p2pRouteOverlayHost: P2PRouteOverlayHost? = null
    private var centerOverlay: CenterOverlay? = null
    private var rangeOverlay: RangeOverlay? = null
    private var boundingBoxOverlay: BoundingBoxOverlay? = null

    private var markerOverlay: MarkerOverlay? = null
    private var trackSelectOverlay: TrackSelectOverlay? = null
    private var lineOverlay: LineOverlay? = null
    private var compassOverlay: CompassOverlay? = null
    private var disposableOverlay: DisposableOverlay? = null
    private var selectionOverlay: SelectionOverlay? = null
    private var auxiliaryOverlay: AuxiliaryOverlay? = null

    /**
     * These flags make each database listener registration happen at most once, and tell onDestroy
     * which listeners to remove.
     */
    private var waypointListenerRegistered = false
    private var trackListenerRegistered = false

    /**
     * Read for every style value and also watched for changes through this object's
     * OnSharedPreferenceChangeListener.
     */
    private val prefs: SharedPreferences
    /**
     * All overlays and database instances are created with the application context rather than the
     * context passed to the constructor.
     */
    private val appContext: Context

    /** Time of the last reload of the [waypointOverlayField]. */
    private var lastWaypointTime: Long = 0

    init {
        // The preference listener is registered here and stays registered until onDestroy
        // unregisters it.
        this.appContext = ctx.applicationContext
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Called when the track overlay is first created, so track deletions reach that overlay
     * through onItemsDeleted.
     */
    private fun registerTrackListener() {
        if (!trackListenerRegistered) {
            TrackDatabase.getInstance(appContext).addListener(this)
            trackListenerRegistered = true
        }
    }

    /**
     * Called when the waypoint overlay is first created, so waypoint changes and deletions reach
     * it through onItemsChanged and onItemsDeleted.
     */
    private fun registerWaypointListener() {
        if (!waypointListenerRegistered) {
            WaypointDatabase.getInstance(appContext).addListener(this)
            waypointListenerRegistered = true
        }
    }

    /** Replaces the live track overlay when the configured style type no longer matches it. */
    private fun refreshLiveTrackStyle() {
        // Nothing happens when no live track overlay exists; the next getOverlay(5) creates one
        // with the current style anyway.
        val c = liveTrackStyle ?: return

        val bc = prefs.getBoolean("pref_live_track_style_type_bc", false)
        val res = appContext.resources
        // A true preference value calls for LiveTrackLineStyle and false for LiveTrackOverlay, so
        // a mismatch is either pairing of the opposite kind: for example bc=false while a
        // LiveTrackLineStyle is shown.
        if ((!bc && c is LiveTrackLineStyle) || (bc && c is LiveTrackOverlay)) {

            // The old overlay is taken off the map and released before its replacement, built from
            // the current preferences, is added at the default level.
            mapView.removeOverlay(c)
            c.release()
            val newStyle = createLiveTrackStyle(res)
            liveTrackStyle = newStyle
            mapView.addOverlay(newStyle)
        }
    }

    /**
     * The boolean preference picks the class: true builds a LiveTrackLineStyle scaled by screen
     * density, false builds a LiveTrackOverlay with the configured line width and start-icon
     * setting; both use the stored color or the default live track color.
     */
    private fun createLiveTrackStyle(res: Resources): LiveTrackStyle {
        val bc = prefs.getBoolean("pref_live_track_style_type_bc", false)
        val color = prefs.getInt("pref_live_track_style_color", ContextCompat.getColor(appContext, ColorIds.live_track_default))

        if (bc) {
            val density = res.displayMetrics.density
            return LiveTrackLineStyle(appContext, color, density, MarkerIcon.TrackStart)
        } else {
            val lineWidth = StyleReader.getLiveTrackWidth(appContext, prefs)
            val r = LiveTrackOverlay(appContext, color, lineWidth, MarkerIcon.TrackStart)
            r.showStartIcon(prefs.getBoolean("pref_live_track_style_show_start_icon", true))
            return r
        }
    }

    /**
     * Bundle key prefix for an overlay's saved state, for example type 3 gives "layer3"; saveState
     * and restoreState must use the same key per type.
     */
    private fun layerKey(type: Int): String {
        return "layer$type"
    }

    /**
     * Returns the text size of overlay text labels to be used with the map based on the provided prefs-entry.
     */
    private fun getTextSize(key: String, defaultVal: String? = "normal"): Float {
        // "small" and "large" pick their dimensions; any other stored value, including null, falls
        // back to the normal text size.
        val res = appContext.resources
        return when (prefs.getString(key, defaultVal)) {
            "small" -> res.getDimension(DimenIds.text_size_small)
            "large" -> res.getDimension(CommonDimenRes.text_size_large)
            else -> res.getDimension(CommonDimenRes.text_size_normal)
        }
    }

    /**
     * Reloads the waypoint overlay if allowed and due, otherwise removes it.
     */
    private fun refreshWaypointOverlay(): Boolean {
        // Returns false only when no waypoint overlay exists; otherwise it returns true whether
        // the overlay was reloaded or removed.
        return waypointOverlayField?.let { wpOverlay ->
            val t = System.currentTimeMillis()
            val diff = t - lastWaypointTime
            // Reloads only when the overlay allows it, is loaded, and more than 10000 ms have
            // passed since the last reload; for example lastWaypointTime 1000 and now 12500 gives
            // diff 11500, so it reloads.
            if (wpOverlay.isReloadable() && wpOverlay.isLoaded() && diff > 10000) {
                wpOverlay.reload()
                lastWaypointTime = t
                return true
            }
            // Any other case removes the waypoint overlay from the map and releases it.
            removeOverlay(2)
            true
        } ?: false
    }

    /**
     * Overlays of the fixed types (crosshair, direction, track selection) are not reported as user overlays.
     */
    private fun isUserOverlay(o: LocationSource): Boolean {
        // typeOf matches exact classes, so an overlay of an unlisted class gets -1 and counts as a
        // user overlay.
        return !FIXED_OVERLAY_TYPES.contains(typeOf(o.javaClass))
    }

    /**
     * Deleted waypoint ids go to the waypoint overlay, deleted track ids to the track overlay;
     * other item types are ignored.
     */
    override fun onItemsDeleted(type: ItemActions.ItemType, ids: LongArray) {
        when (type) {
            ItemActions.ItemType.WAYPOINT -> if (ids.isNotEmpty()) removeWaypoints(ids.toList())
            ItemActions.ItemType.TRACK -> trackOverlay?.removeTracks(ids)
            else -> {}
        }
    }

    /**
     * Must be called when the activity, that uses this class, is being destroyed.
     */
    fun onDestroy() {
        // getInstanceOrNull is used so unregistering does not create a database instance that was
        // never created.
        if (waypointListenerRegistered) {
            WaypointDatabase.getInstanceOrNull()?.removeListener(this)
            waypointListenerRegistered = false
        }
        if (trackListenerRegistered) {
            TrackDatabase.getInstanceOrNull()?.removeListener(this)
            trackListenerRegistered = false
        }
        // After this call preference changes no longer update the overlays.
        prefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * The new point is applied only to a route overlay that exists and is visible; otherwise the
     * call is ignored.
     */
    fun updateRoutePoint(newRoutePoint: GeoPoint) {
        routeOverlay?.let { routeOverlay ->
            if (routeOverlay.isVisible()) {
                routeOverlay.setRoutePoint(newRoutePoint)
            }
        }
    }

    /**
     * Disables/removes the overlay represented by the given type.
     */
    fun removeOverlay(type: Int) {
        // Set from the map's removal result for most types; types 9, 29 and 30 leave it false, so
        // their removal alone triggers no redraw here.
        var needsReload = false
        when (type) {
            1 -> {
                // The ?: return leaves the whole method when the overlay is absent, so no redraw
                // happens for an absent overlay.
                val o = crosshairOverlay ?: return
                // The crosshair is hidden before it is detached, unlike the other types.
                o.setVisible(false)
                needsReload = mapView.removeOverlay(o)
                crosshairOverlay = null
            }

            2 -> {
                val o = waypointOverlayField ?: return
                needsReload = mapView.removeOverlay(o)
                // Types whose overlay holds resources are released after removal from the map; the
                // others are only detached and dropped.
                o.release()
                waypointOverlayField = null
            }

            3 -> {
                val o = trackOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                o.release()
                trackOverlay = null
            }

            5 -> {
                val o = liveTrackStyle ?: return
                needsReload = mapView.removeOverlay(o)
                o.release()
                liveTrackStyle = null
            }

            6 -> {
                val o = locationOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                o.release()
                locationOverlay = null
            }

            7 -> {
                // Goto, P2P route host, center and line overlays use an if instead of an early
                // return, so the method still reaches the redraw check when they are absent.
                val o = gotoOverlay
                if (o != null) {
                    needsReload = mapView.removeOverlay(o)
                    gotoOverlay = null
                }
            }

            14 -> {
                val o = rangeOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                rangeOverlay = null
            }

            15 -> {
                val o = boundingBoxOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                boundingBoxOverlay = null
            }

            9 -> {
                val o = trackSelectOverlay ?: return
                mapView.removeOverlay(o)
                o.release()
                trackSelectOverlay = null
            }

            10 -> {
                val o = routeOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                routeOverlay = null
            }

            11 -> {
                val o = directionOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                directionOverlay = null
            }

            12 -> {
                val o = gridOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                gridOverlay = null
            }

            24 -> {
                val o = markerOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                markerOverlay = null
            }

            25 -> {
                val o = compassOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                compassOverlay = null
            }

            26 -> {
                val o = disposableOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                o.release()
                disposableOverlay = null
            }

            27 -> {
                // Without a holder there is nowhere a ground overlay is stored, so type 27 does
                // nothing.
                if (holder != null) {
                    val o = holder.groundOverlay ?: return
                    needsReload = mapView.removeOverlay(o)
                    holder.groundOverlay = null
                }
            }

            28 -> {
                val o = selectionOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                selectionOverlay = null
            }

            29 -> {
                // Route navigation overlays live in the holder; with no holder the method returns
                // without any change.
                if (holder == null) return
                val o = holder.routeNavOverlay ?: return
                mapView.removeOverlay(o)
                o.release()
                holder.routeNavOverlay = null
            }

            30 -> {
                val o = routeLineOverlay ?: return
                mapView.removeOverlay(o)
                o.release()
                routeLineOverlay = null
            }

            31 -> {
                if (holder != null) {
                    val o = holder.waypointGroundOverlay ?: return
                    needsReload = mapView.removeOverlay(o)
                    holder.waypointGroundOverlay = null
                }
            }

            101 -> {
                val o = surfaceOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                o.release()
                surfaceOverlay = null
            }

            102 -> {
                val o = p2pRouteOverlayHost
                if (o != null) {
                    needsReload = mapView.removeOverlay(o)
                    p2pRouteOverlayHost = null
                }
            }

            103 -> {
                val o = centerOverlay
                if (o != null) {
                    needsReload = mapView.removeOverlay(o)
                    centerOverlay = null
                }
            }

            104 -> {
                val o = auxiliaryOverlay ?: return
                needsReload = mapView.removeOverlay(o)
                auxiliaryOverlay = null
            }

            105 -> {
                val o = lineOverlay
                if (o != null) {
                    needsReload = mapView.removeOverlay(o)
                }
                // The line overlay field is cleared even when it was already null.
                lineOverlay = null
            }

            else -> {}
        }

        // Redraws once, and only when the selected mapView.removeOverlay call returned true.
        if (needsReload) mapView.redraw()
    }

    /**
     * Restores the overlays contained in the passed bundle and adds the overlays of the [holder] to the map.
     *
     * @param ctx
     * @param savedInstanceState
     */
    fun restoreState(ctx: Context, savedInstanceState: Bundle) {
        // The saved id list is read under "overlays" as written by saveState; each id is created
        // through getOverlay and then reads its own state from its "layer<id>" key.
        savedInstanceState.getIntegerArrayList("overlays")?.also { ids ->
            for (id in ids) {
                getOverlay(id)?.also { o ->
                    o.restoreState(ctx, savedInstanceState, layerKey(id))
                    // A restored track overlay only knows its track ids, so the tracks themselves
                    // are loaded from the database and added again.
                    if (o is TrackOverlay) o.getRestoredTrackIds()?.also { trackIds ->
                        val db = TrackDatabase.getInstance(ctx)
                        // Each id keeps its list position so colors match the original order; -1
                        // entries and ids the database no longer has are skipped. For ids [5, -1,
                        // 8], track 5 gets index 0 (the preference color) and track 8 gets index 2
                        // (track_color_2).
                        trackIds.indices
                            .map { i -> Pair(i, trackIds[i]) }
                            .filter { p -> p.second != -1L }
                            .mapNotNull { t -> db.getTrack(t.second)?.let { Pair(t.first, it) } }
                            .forEach { t ->
                                o.addTrack(t.second, trackColorForIndex(prefs, ctx, t.first))
                            }
                    }
                }
            }
        }

        // Holder overlays are not in the saved id list; they are re-added from the holder
        // directly, ground and waypoint ground at the GROUND level and route navigation at the
        // default level.
        holder?.also { holder ->
            holder.groundOverlay?.also { d ->
                mapView.addOverlayAt(d, MapView.OverlayLevel.GROUND)
            }
            holder.waypointGroundOverlay?.also { f ->
                mapView.addOverlayAt(f, MapView.OverlayLevel.GROUND)
            }
            holder.routeNavOverlay?.also { e ->
                mapView.addOverlay(e)
            }
        }
    }

    /**
     * Stores the overlays in the given bundle.
     *
     * @param outState
     */
    fun saveState(outState: Bundle) {
        // Map overlays are collected first, then view overlays, and both are handled the same way.
        val overlays = ArrayList<LocationSource>()
        overlays.addAll(mapView.getMapOverlays())
        overlays.addAll(mapView.getViewOverlays())

        val state = ArrayList<Int>()
        overlays.forEach { l ->
            when (l.javaClass) {
                // Crosshair and direction overlays are never saved; they are created on demand
                // when needed.
                CrosshairOverlay::class.java, DirectionOverlay::class.java -> return@forEach

                // A surface overlay is released but not recorded, so it is not recreated on
                // restore.
                SurfaceOverlay::class.java -> {
                    (l as SurfaceOverlay).release()
                }

                else -> {
                    // Overlays whose class gives -1 are skipped; each other overlay writes its own
                    // state under "layer<type>" and its type id is added to the list.
                    typeOf(l.javaClass).takeIf { it != -1 }?.also {
                        l.saveState(outState, layerKey(it))
                        state.add(it)
                    }
                }
            }
        }
        // The id list is what restoreState iterates; types absent from it are not recreated.
        outState.putIntegerArrayList("overlays", state)
    }

    /**
     * Enables/disables the given overlay. A disabled surface overlay is removed completely.
     *
     * @param item
     * @param enabled
     * @return Returns true if the overlay was removed, false otherwise.
     */
    fun setOverlayEnabled(item: LocationSource?, enabled: Boolean): Boolean {
        // A null item is treated as not removed.
        if (item == null) return false

        if (!enabled) {
            // Only type 101 (the surface overlay) is removed when disabled; for example disabling
            // a grid overlay just hides it, while disabling the surface overlay releases it and
            // returns true.
            val type = typeOf(item.javaClass)
            if (type == 101) {
                removeOverlay(type)
                return true
            }
        }
        // Visibility is changed in place and the map is redrawn even when the value did not
        // change.
        item.setVisible(enabled)
        mapView.redraw()
        return false
    }

    /**
     * Shows, updates or removes the tracking related overlays based on the given flags.
     *
     * @param binder Delivers the goto target and the route point, if not `NULL`.
     * @param flags
     * @param serviceId
     */
    fun updateTrackingOverlays(binder: TrackingService.TrackingBinder?, flags: Int, serviceId: Int) {
        // Bit 128 starts and bit 256 resumes the live track; getOverlay(5) creates the live track
        // overlay first if needed, and getOverlay(6) is called for its side effect of making sure
        // the location overlay exists.
        if (BitFlags.isSet(flags, 128)) {
            (getOverlay(5) as LiveTrackStyle).onTrackingStarted()
            getOverlay(6)

        } else if (BitFlags.isSet(flags, 256)) {
            (getOverlay(5) as LiveTrackStyle).onTrackingResumed()

        } else if (!BitFlags.isSet(flags, 2) && isOverlayActive(5)) {
            // When neither start nor resume is signalled and bit 2 is clear, an existing live
            // track overlay is removed and released.
            removeOverlay(5)
        }

        // Bit 512 sets the goto target from the binder; the target is applied only when both the
        // location and the name are non-null.
        if (BitFlags.isSet(flags, 512)) {
            if (binder != null) {
                try {
                    val loc = binder.getGotoLocation()
                    val name = binder.getGotoName()
                    if (loc != null && name != null) {
                        val o = getOverlay(7) as GotoOverlay
                        o.setGoto(loc, name)
                    }
                    // The location overlay is created here even when the binder returned no goto
                    // target.
                    getOverlay(6)

                } catch (e: RemoteException) {
                    AppLog.logException(e)
                }
            }

        } else if (!BitFlags.isSet(flags, 16) && isOverlayActive(7)) {
            removeOverlay(7)
        }

        //when not active set the route point to null
        if (BitFlags.isSet(flags, 1024)) {
            // Bit 1024 passes the binder's route point to the route overlay, creating the route
            // overlay if it is absent; a null route point leaves it unchanged.
            if (binder != null) {
                try {
                    binder.getRoutePoint()?.also { route ->
                        val o = getOverlay(10) as RouteOverlay?
                        o?.setRoutePoint(route)
                    }
                } catch (e: RemoteException) {
                    AppLog.logException(e)
                }
            }
        } else if (!BitFlags.isSet(flags, 32) && isOverlayActive(10)) {
            val o = getOverlay(10) as RouteOverlay
            routeOverlay?.setRoutePoint(null)
        }

        // Bit 4096 only makes sure the location overlay exists.
        if (BitFlags.isSet(flags, 4096)) {
            getOverlay(6)
        }

        //no flags set: clear the location fix
        if (flags == 0) {
            // With no flags at all, the location overlay's fix is cleared but the overlay stays on
            // the map.
            locationOverlay?.setLocationFix(null)
        }

    }

    /**
     * Only waypoint changes are handled: each changed id is reloaded from the database into the
     * waypoint overlay, followed by a single redraw for the whole batch.
     */
    override fun onItemsChanged(type: ItemActions.ItemType, ids: LongArray) {
        if (type == ItemActions.ItemType.WAYPOINT) {
            if (ids.isNotEmpty()) {
                for (id in ids) reloadWaypoint(appContext, id)
                mapView.redraw()
            }
        }
    }

    /**
     * Removes all overlays that are not needed for the given flags. The waypoint overlay is refreshed instead.
     *
     * @param changedFlags
     */
    @Synchronized
    fun removeUnusedOverlays(changedFlags: Int) {
        // Masks pair the tracking flag bits: 528 is 512+16 for goto, 130 is 128+2 for the live
        // track, 1056 is 1024+32 for the route and 2112 is 2048+64 for route navigation, and each
        // keeps its overlay plus the location overlay.
        val overlaysToKeep = HashSet<Int>()
        if (BitFlags.isSet(changedFlags, 528)) {
            overlaysToKeep.add(7)
            overlaysToKeep.add(6)
        }
        if (BitFlags.isSet(changedFlags, 130)) {
            overlaysToKeep.add(5)
            overlaysToKeep.add(6)
        }
        if (BitFlags.isSet(changedFlags, 1056)) {
            overlaysToKeep.add(10)
            overlaysToKeep.add(6)
        }
        if (BitFlags.isSet(changedFlags, 2112)) {
            overlaysToKeep.add(29)
            overlaysToKeep.add(6)
        }
        // Crosshair, direction and track selection overlays are always kept.
        overlaysToKeep.addAll(FIXED_OVERLAY_TYPES)

        // The loop works on a copy of the map and view overlay lists, so removeOverlay changing
        // the map does not disturb the iteration.
        val overlays = ArrayList<LocationSource>()
        overlays.addAll(mapView.getMapOverlays())
        overlays.addAll(mapView.getViewOverlays())

        var removedAtLeastOne = false
        var hadWPOverlay = false

        overlays.forEach { l ->
            val type = typeOf(l.javaClass)
            // The waypoint overlay is never removed by this loop; it is handled after the loop by
            // refreshWaypointOverlay.
            if (type == 2) {
                hadWPOverlay = true
                return@forEach
            }

            // An overlay of an unlisted class has type -1, which removeOverlay ignores, but it
            // still counts toward removedAtLeastOne.
            if (!overlaysToKeep.contains(type)) {
                removeOverlay(type)
                removedAtLeastOne = true
            }
        }

        if (hadWPOverlay) {
            val reloaded = refreshWaypointOverlay()
            // refreshWaypointOverlay returns true whenever the overlay existed, so a present
            // waypoint overlay always leads to a redraw.
            removedAtLeastOne = removedAtLeastOne || reloaded
        }

        // removeOverlay may already have redrawn; this adds one more redraw for the whole batch.
        if (removedAtLeastOne) {
            mapView.redraw()
        }
    }

    /**
     * A label from the overlay itself wins; otherwise the label is chosen by type id, and null or
     * unknown types get the generic overlay string.
     */
    fun getOverlayLabel(c: Context, ls: LocationSource?): String {
        if (ls == null) return TextHelper.getString(c, CommonStringRes.overlay)
        val labelProvided = ls.getLabel(c)
        if (labelProvided != null) return labelProvided

        return when (typeOf(ls.javaClass)) {
            // The waypoint label appends the count, so an overlay holding 12 waypoints reads as
            // the waypoints string followed by " (12)".
            2 -> {
                c.getString(StringIds.waypoints) + " (" + (ls as WaypointOverlay).getWaypointCount() + ")"
            }

            3 -> {
                ls as TrackOverlay
                val trackCount = ls.getTrackCount()
                val wpCount = ls.getWaypointCount()
                // One track with at most one waypoint gets the singular label; for example 3
                // tracks and 5 waypoints give the tracks string, then quantity strings for 3 and 5
                // in parentheses, while 3 tracks and 1 waypoint omit the waypoint part.
                if (trackCount <= 1 && wpCount <= 1) {
                    c.getString(CommonStringRes.track)
                } else {
                    val res = c.resources
                    val builder = StringBuilder(c.getString(StringIds.tracks))
                    builder.append(" (")
                    builder.append(res.getQuantityString(ValueIds.tracks, trackCount, trackCount))
                    if (wpCount > 1) {
                        builder.append(", ")
                        builder.append(res.getQuantityString(ValueIds.waypoints, wpCount, wpCount))
                    }
                    builder.append(")").toString()
                }
            }

            5 -> {
                c.getString(StringIds.live_track)
            }

            6 -> {
                c.getString(CommonStringRes.location)
            }

            7 -> {
                c.getString(StringIds.go_to)
            }

            9, 10 -> {
                c.getString(StringIds.route)
            }

            12 -> {
                c.getString(StringIds.grid)
            }

            15 -> {
                "BBox"
            }

            101 -> {
                "Surface Image"
            }

            103 -> {
                "Center Coords"
            }

            24, 25 -> {
                c.getString(StringIds.markers)
            }

            else -> {
                TextHelper.getString(c, CommonStringRes.overlay)
            }
        }
    }

    fun getLocationOverlay(): LocationOverlay? {
        return locationOverlay
    }

    fun getMarkerOverlay(): MarkerOverlay? {
        return markerOverlay
    }

    /**
     * Passes a single null as the vararg, so params holds one null element and the direction
     * overlay falls back to its default size.
     */
    fun getOverlay(type: Int): LocationSource? {
        return getOverlayWithParams(type, null)
    }

    /**
     * Returns the overlay of the given type. If it doesn't exist yet, it will be created and added to the map.
     *
     * @param type
     * @param params Optional size (a [Float]) for the direction overlay.
     * @return Returns a [LocationSource] or NULL if the type wasn't found or could not be created.
     */
    @Synchronized
    fun getOverlayWithParams(type: Int, vararg params: Any?): LocationSource? {
        // Every branch returns the existing instance or creates it, stores it, adds it to the map
        // and returns it; holder-based types return null without a holder, and the method is
        // synchronized with removeUnusedOverlays so two callers do not create the same overlay
        // twice.
        val res = appContext.resources
        return when (type) {
            1 -> {
                // The crosshair is a view overlay and, unlike most types, triggers an immediate
                // redraw after creation.
                crosshairOverlay ?: let {
                    val crosshairLen = res.getDimension(DimenIds.crosshair_size)
                    val crosshairColor = ContextCompat.getColor(appContext, CommonColorRes.crosshair_color)
                    val defLineWidth = res.getDimension(CommonDimenRes.line_width_default)

                    val crosshairShadowColor = "#88ffffff".toColorInt()
                    // create the crosshair layer on demand
                    CrosshairOverlay(appContext, crosshairLen, crosshairColor, defLineWidth, crosshairShadowColor).also { crosshair ->
                        mapView.addViewOverlay(crosshair)
                        crosshairOverlay = crosshair
                        mapView.redraw()
                    }
                }
            }

            2 -> {
                if (waypointOverlayField == null) {
                    // Label options, name display, size and highlight mode all come from the wp.*
                    // preferences at creation time; later changes arrive through
                    // onSharedPreferenceChanged.
                    val textSize = getTextSize("wp.textsize", "normal")
                    val overlay = WaypointOverlay(appContext, textSize)
                    val options = WaypointOverlay.LabelOptions()
                    options.showCoords(prefs.getBoolean("wp.coords", true))
                    options.showBearing(prefs.getBoolean("wp.bear", false))
                    options.showDistance(prefs.getBoolean("wp.dist", false))
                    options.showAltitude(prefs.getBoolean("wp.alt", true))
                    overlay.setLabelOptions(options)
                    overlay.showName(prefs.getBoolean("wp.show_name", true))
                    overlay.setWaypointSize(StyleReader.getWaypointScale(prefs))
                    overlay.setHighlightMode(WaypointOverlay.HighlightMode.Focused)
                    mapView.addOverlay(overlay)
                    waypointOverlayField = overlay
                    // The waypoint database listener is registered only once the overlay exists,
                    // so waypoint events have an overlay to act on.
                    registerWaypointListener()
                }
                waypointOverlayField
            }

            3 -> {
                if (trackOverlay == null) {
                    val color = prefs.getInt("pref_track_style_color", ContextCompat.getColor(appContext, ColorIds.track_default))
                    val lineWidth = StyleReader.getTrackWidth(appContext, prefs)
                    val overlay = TrackOverlay(appContext, MarkerIcon.TrackStart, MarkerIcon.TrackEnd, color, lineWidth)
                    overlay.showStartIcon(prefs.getBoolean("pref_track_style_show_start_icon", true))
                    overlay.showEndIcon(prefs.getBoolean("pref_track_style_show_end_icon", true))
                    mapView.addOverlay(overlay)
                    // Track deletions from the database reach this overlay through the listener
                    // registered here.
                    registerTrackListener()
                    trackOverlay = overlay
                }
                trackOverlay
            }

            5 -> {
                // An existing live track overlay is rechecked against the type preference and may
                // be replaced, so the returned instance can differ from the one returned earlier.
                if (liveTrackStyle == null) {
                    val style = createLiveTrackStyle(res)
                    mapView.addOverlay(style)
                    liveTrackStyle = style
                } else {
                    refreshLiveTrackStyle()
                }
                liveTrackStyle
            }

            6 -> {
                if (locationOverlay == null) {
                    val overlay = LocationOverlay(appContext)
                    overlay.setLineWidth(StyleReader.getLocOverlayWidth(appContext, prefs))
                    overlay.setColor(prefs.getInt("pref_loc_overlay_style_color", ContextCompat.getColor(appContext, ColorIds.location_overlay_default)))
                    // The location overlay is placed at the TOPMOST level so it draws above
                    // content overlays.
                    mapView.addOverlayAt(overlay, MapView.OverlayLevel.TOPMOST)
                    locationOverlay = overlay
                }
                locationOverlay
            }

            7 -> {
                if (gotoOverlay == null) {
                    val overlay = GotoOverlay(
                        appContext, MarkerIcon.TrackEnd, ContextCompat.getColor(appContext, ColorIds.track_color_0),
                        res.getDimension(MapDimens.goto_size), true
                    )
                    gotoOverlay = overlay
                    mapView.addOverlay(overlay)
                }
                gotoOverlay
            }

            9 -> {
                // An existing track selection overlay is added again only if the map currently
                // holds no TrackSelectOverlay, which keeps a single copy on the map.
                val current = trackSelectOverlay
                if (current != null) {
                    // add it again only if no track selection overlay is on the map
                    if (mapView.getMapOverlays().none { it is TrackSelectOverlay }) {
                        mapView.addOverlay(current)
                    }
                } else {
                    // The route color is read with getIntOrThrow, so the behaviour for a missing
                    // preference depends on StyleReader.
                    val color = StyleReader.getInstance(appContext).getIntOrThrow(prefs, "pref_route_style_color")
                    val lineWidth = StyleReader.getRouteWidth(appContext, prefs)
                    val overlay = TrackSelectOverlay(appContext, color, lineWidth, null, true)
                    trackSelectOverlay = overlay
                    mapView.addOverlay(overlay)
                }
                trackSelectOverlay
            }

            10 -> {
                if (routeOverlay == null) {
                    val color = StyleReader.getInstance(appContext).getIntOrThrow(prefs, "pref_route_style_color")
                    val lineWidth = StyleReader.getRouteWidth(appContext, prefs)
                    val overlay = RouteOverlay(appContext, color, lineWidth)
                    overlay.showStartIcon(prefs.getBoolean("pref_route_style_show_start_icon", true))
                    overlay.showEndIcon(prefs.getBoolean("pref_route_style_show_end_icon", true))
                    mapView.addOverlay(overlay)
                    routeOverlay = overlay
                }
                routeOverlay
            }

            11 -> {
                if (directionOverlay == null) {
                    val offset = res.getDimensionPixelOffset(DimenIds.overlay_offset)
                    // A custom size is used only when exactly one parameter is passed and it is a
                    // Float: getOverlayWithParams(11, 48f) uses 48, while getOverlay(11) passes
                    // one null and uses the overlay_size dimension.
                    val param = params.getOrNull(0)
                    val size = if (params.size == 1 && param is Float) param else res.getDimension(DimenIds.overlay_size)
                    val lineWidth = res.getDimension(DimenIds.overlay_line_width)
                    // The scaled size depends on ScreenUtils.useLargeDimens and is passed
                    // separately from the size chosen above.
                    val scaledSize = res.getDimension(
                        if (ScreenUtils.useLargeDimens()) DimenIds.overlay_size_large else DimenIds.overlay_size
                    )
                    val overlay = DirectionOverlay(appContext, offset, scaledSize, size, lineWidth, 1)
                    mapView.addViewOverlay(overlay)
                    directionOverlay = overlay
                }
                directionOverlay
            }

            12 -> {
                if (gridOverlay == null) {
                    val gridType = StyleReader.getCoordinateFormat(prefs.getString("list_gridoverlay_type", "latlon"))
                    val overlay = GridOverlayImpl(appContext, gridType)
                    overlay.setLabelSize(StyleReader.getLabelSize(appContext, prefs))
                    overlay.setLineColor(StyleReader.getGridLineColor(appContext, prefs))
                    overlay.setLineWidth(StyleReader.getGridLineWidth(appContext, prefs))
                    // The grid is drawn at the GROUND level, below the default overlays.
                    mapView.addOverlayAt(overlay, MapView.OverlayLevel.GROUND)
                    gridOverlay = overlay
                }
                gridOverlay
            }

            14 -> {
                if (rangeOverlay == null) {
                    val overlay = RangeOverlay(appContext)
                    mapView.addOverlay(overlay)
                    rangeOverlay = overlay
                }
                rangeOverlay
            }

            15 -> {
                if (boundingBoxOverlay == null) {
                    val overlay = BoundingBoxOverlay(appContext, strokeColor = Color.parseColor("#ff3333cc"))
                    overlay.setFillColor(Color.parseColor("#66000000"))
                    boundingBoxOverlay = overlay
                    mapView.addOverlay(overlay)
                }
                boundingBoxOverlay
            }

            24 -> {
                if (markerOverlay == null) {
                    val textSize = getTextSize("mrkr.textsize")
                    val overlay = MarkerOverlay(
                        appContext, ContextCompat.getColor(appContext, CommonColorRes.marker_color),
                        res.getDimension(DimenIds.marker_size), textSize,
                        appContext.getString(StringIds.marker_label), appContext.getString(StringIds.marker_description),
                        appContext.getString(StringIds.marker_hint)
                    )
                    mapView.addOverlayAt(overlay, MapView.OverlayLevel.TOPMOST)
                    markerOverlay = overlay
                }
                markerOverlay
            }

            25 -> {
                if (compassOverlay == null) {
                    val overlay = CompassOverlay(appContext)
                    // The compass size reuses the waypoint scale preference.
                    overlay.setSize(StyleReader.getWaypointScale(prefs))
                    mapView.addOverlayAt(overlay, MapView.OverlayLevel.TOPMOST)
                    compassOverlay = overlay
                }
                compassOverlay
            }

            26 -> {
                if (disposableOverlay == null) {
                    val overlay = DisposableOverlay(appContext, null)
                    mapView.addOverlay(overlay)
                    disposableOverlay = overlay
                }
                disposableOverlay
            }

            27 -> {
                // Ground, route navigation and waypoint ground overlays are stored in the holder,
                // so without a holder they cannot be created.
                if (holder == null) return null
                if (holder.groundOverlay == null) {
                    val overlay = GroundOverlay(appContext)
                    mapView.addOverlayAt(overlay, MapView.OverlayLevel.GROUND)
                    holder.groundOverlay = overlay
                }
                holder.groundOverlay
            }

            28 -> {
                if (selectionOverlay == null) {
                    val overlay = SelectionOverlay(appContext)
                    mapView.addOverlay(overlay)
                    selectionOverlay = overlay
                }
                selectionOverlay
            }

            29 -> {
                if (holder == null) return null
                if (holder.routeNavOverlay == null) {
                    val overlay = RouteNavOverlay(appContext)
                    overlay.setColor(prefs.getInt("pref_route_nav_style_color", RouteNavOverlay.defaultColor(appContext)))
                    overlay.setLineWidth(StyleReader.getRouteNavWidth(appContext, prefs))
                    mapView.addOverlay(overlay)
                    holder.routeNavOverlay = overlay
                }
                holder.routeNavOverlay
            }

            30 -> {
                if (routeLineOverlay == null) {
                    val overlay = RouteLineOverlay(appContext)
                    mapView.addOverlay(overlay)
                    routeLineOverlay = overlay
                }
                routeLineOverlay
            }

            31 -> {
                if (holder == null) return null
                if (holder.waypointGroundOverlay == null) {
                    val textSize = getTextSize("wp.textsize", "normal")
                    val overlay = WaypointGroundOverlay(appContext, textSize)
                    mapView.addOverlayAt(overlay, MapView.OverlayLevel.GROUND)
                    holder.waypointGroundOverlay = overlay
                }
                holder.waypointGroundOverlay
            }

            101 -> {
                if (surfaceOverlay == null) {
                    // Construction or adding can throw; the exception is logged and the current
                    // field value is returned, which is null when the constructor failed.
                    try {
                        val overlay = SurfaceOverlay(appContext)
                        surfaceOverlay = overlay
                        mapView.addOverlay(overlay)
                    } catch (e: Exception) {
                        AppLog.logException(e)
                    }
                }
                surfaceOverlay
            }

            102 -> {
                if (p2pRouteOverlayHost == null) {
                    val overlay = P2PRouteOverlayHost(appContext)
                    p2pRouteOverlayHost = overlay
                    mapView.addOverlay(overlay)
                }
                p2pRouteOverlayHost
            }

            103 -> {
                if (centerOverlay == null) {
                    val overlay = CenterOverlay(appContext)
                    centerOverlay = overlay
                    // The center overlay is a view overlay, like the crosshair and direction
                    // overlays.
                    mapView.addViewOverlay(overlay)
                }
                centerOverlay
            }

            104 -> {
                if (auxiliaryOverlay == null) {
                    val overlay = AuxiliaryOverlay(appContext)
                    mapView.addOverlay(overlay)
                    auxiliaryOverlay = overlay
                }
                auxiliaryOverlay
            }

            105 -> {
                if (lineOverlay == null) {
                    val overlay = LineOverlay(appContext)
                    mapView.addOverlay(overlay)
                    lineOverlay = overlay
                }
                lineOverlay
            }

            else -> null
        }
    }

    fun getRouteOverlay(): RouteOverlay? = routeOverlay

    /** The search results on the map; none are shown by this app's screens. */
    fun getSearchResultOverlay(): search.SearchResultOverlay? = null

    fun getSelectionOverlay(): SelectionOverlay? {
        return selectionOverlay
    }

    fun getTrackOverlay(): TrackOverlay? {
        return trackOverlay
    }

    fun getBoundingBoxOverlay(): BoundingBoxOverlay? {
        return boundingBoxOverlay
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Null preferences or a null key are ignored.
        if (preferences == null || key == null) return

        // Each key updates only an overlay that already exists, except the grid-enabled key, which
        // can create the grid.
        when (key) {
            "list_gridoverlay_labelsize" -> gridOverlay?.setLabelSize(StyleReader.getLabelSize(appContext, preferences))

            "cb_gridoverlay_enabled" -> {
                // Enabling creates the grid if needed and shows it; disabling removes the grid
                // overlay entirely instead of hiding it.
                if (preferences.getBoolean("cb_gridoverlay_enabled", false)) {
                    getOverlay(12)?.setVisible(true)
                } else if (gridOverlay != null) {
                    removeOverlay(12)
                }
            }

            "pref_track_style_show_end_icon" -> trackOverlay?.showEndIcon(preferences.getBoolean(key, true))
            "pref_track_style_show_start_icon" -> trackOverlay?.showStartIcon(preferences.getBoolean(key, true))
            "pref_loc_overlay_style_line_width_int" -> locationOverlay?.setLineWidth(StyleReader.getLocOverlayWidth(appContext, preferences))
            "wp.coords" -> waypointOverlayField?.getLabelOptions()?.showCoords(preferences.getBoolean("wp.coords", true))
            "pref_live_track_style_show_start_icon" -> liveTrackStyle?.showStartIcon(preferences.getBoolean(key, true))

            "pref_track_style_color" -> {
                // Only the first track id gets the new color, which matches trackColorForIndex
                // using this preference for index 0.
                trackOverlay?.also { overlay ->
                    val trackIds = overlay.getTrackIds()
                    if (trackIds != null && trackIds.isNotEmpty()) {
                        overlay.setTrackColor(
                            trackIds.first(),
                            preferences.getInt(key, ContextCompat.getColor(appContext, ColorIds.track_color_0))
                        )
                    }
                }
            }

            "pref_live_track_style_color" -> liveTrackStyle?.setColor(preferences.getInt(key, ContextCompat.getColor(appContext, ColorIds.track_color_0)))
            "wp.alt" -> waypointOverlayField?.getLabelOptions()?.showAltitude(preferences.getBoolean("wp.alt", true))
            "pref_route_style_color" -> routeOverlay?.setColor(0, preferences.getInt("pref_route_style_color", ContextCompat.getColor(appContext, ColorIds.route_default)))
            "wp.size_100" -> waypointOverlayField?.setWaypointSize(StyleReader.getWaypointScale(preferences))
            "pref_route_style_show_end_icon" -> routeOverlay?.showEndIcon(preferences.getBoolean(key, true))
            "pref_route_style_line_width_int" -> routeOverlay?.setLineWidth(StyleReader.getRouteWidth(appContext, preferences))
            "pref_live_track_style_line_width_int" -> liveTrackStyle?.setLineWidth(StyleReader.getLiveTrackWidth(appContext, preferences))
            "pref_gridoverlay_line_color" -> gridOverlay?.setLineColor(StyleReader.getGridLineColor(appContext, preferences))
            "pref_gridoverlay_line_width" -> gridOverlay?.setLineWidth(StyleReader.getGridLineWidth(appContext, preferences))
            "pref_track_style_line_width_int" -> trackOverlay?.setLineWidth(StyleReader.getTrackWidth(appContext, preferences))
            "wp.show_name" -> waypointOverlayField?.showName(preferences.getBoolean("wp.show_name", true))
            "pref_live_track_style_type_bc" -> refreshLiveTrackStyle()

            "pref_route_nav_style_color" -> holder?.routeNavOverlay?.setColor(
                preferences.getInt(key, RouteNavOverlay.defaultColor(appContext))
            )

            "pref_route_nav_style_line_width_int" -> holder?.routeNavOverlay?.setLineWidth(StyleReader.getRouteNavWidth(appContext, preferences))
            "wp.bear" -> waypointOverlayField?.getLabelOptions()?.showBearing(preferences.getBoolean("wp.bear", false))
            "wp.dist" -> waypointOverlayField?.getLabelOptions()?.showDistance(preferences.getBoolean("wp.dist", false))

            "list_gridoverlay_type" -> {
                // The stored string is converted by StyleReader; "latlon" is used when the
                // preference is unset.
                val gridType = StyleReader.getCoordinateFormat(preferences.getString(key, "latlon"))
                gridOverlay?.setGridType(gridType)
            }

            "pref_loc_overlay_style_color" -> locationOverlay?.setColor(
                preferences.getInt("pref_loc_overlay_style_color", ContextCompat.getColor(appContext, ColorIds.location_overlay_default))
            )

            "pref_route_style_show_start_icon" -> routeOverlay?.showStartIcon(preferences.getBoolean(key, true))
            "mrkr.textsize" -> markerOverlay?.setTextSize(getTextSize("mrkr.textsize"))
            "wp.textsize" -> waypointOverlayField?.setTextSize(getTextSize("wp.textsize"))
        }
    }

    /**
     * Returns a list of all overlays on the map except those of the fixed types.
     */
    fun getUserOverlays(): ArrayList<LocationSource> {
        // Map overlays come first, then view overlays, each filtered by isUserOverlay.
        val overlays = ArrayList<LocationSource>()
        mapView.getMapOverlays().forEach { overlay -> if (isUserOverlay(overlay)) overlays.add(overlay) }
        mapView.getViewOverlays().forEach { overlay -> if (isUserOverlay(overlay)) overlays.add(overlay) }
        return overlays
    }

    /**
     * Returns the type of the grid overlay if it is visible, an empty list otherwise.
     */
    fun getVisibleGridOverlays(): List<Int> {
        // The only grid overlay is type 12, so the result is [12] when it exists and is visible,
        // and empty otherwise.
        val res = ArrayList<Int>()
        gridOverlay.let { grid ->
            if (grid?.isVisible() == true) {
                res.add(12)
            }
        }
        return res
    }

    fun getWaypointOverlay(): WaypointOverlay? {
        return waypointOverlayField
    }

    /**
     * Deleted points are removed from the route overlay; when none remain, the overlay is hidden
     * and then removed as type 10.
     */
    fun removeRoutePoints(deletedIds: ArrayList<Long>) {
        routeOverlay?.also { ro ->
            ro.removePoints(deletedIds)
            if (ro.getPointCount() == 0) {
                ro.setVisible(false)
                removeOverlay(10)
            }
        }
    }

    fun removeWaypoints(deletedIds: List<Long>) {
        waypointOverlayField?.removeWaypoints(deletedIds)
    }

    /**
     * Does nothing without a waypoint overlay or when the database has no waypoint with the given
     * id.
     */
    fun reloadWaypoint(c: Context, id: Long) {
        waypointOverlayField?.also { o ->
            WaypointDatabase.getInstance(c).getWaypoint(id)?.also { wp ->
                o.updateWaypoint(wp)
            }
        }
    }

    fun isOverlayActive(type: Int): Boolean {
        // Types 11, 27, 28 and 31 count as active only when their overlay is visible, the others
        // when it exists; types not listed, such as 1, 9 or 24, always return false.
        return when (type) {
            2 -> waypointOverlayField != null
            3 -> trackOverlay != null
            5 -> liveTrackStyle != null
            6 -> locationOverlay != null
            7 -> gotoOverlay != null
            14 -> rangeOverlay != null
            15 -> boundingBoxOverlay != null
            101 -> surfaceOverlay != null
            105 -> lineOverlay != null
            10 -> routeOverlay != null
            11 -> directionOverlay?.isVisible() == true
            12 -> gridOverlay != null
            27 -> holder?.groundOverlay?.isVisible() == true
            28 -> selectionOverlay?.isVisible() == true
            29 -> holder?.routeNavOverlay != null
            30 -> routeLineOverlay != null
            31 -> holder?.waypointGroundOverlay?.isVisible() == true
            else -> false
        }
    }

    fun updateLocation(location: Location?, fix: LocationFix?, provideCustomLocation: Boolean) {
        // The location overlay is created on the first update, so location data always has a
        // target.
        if (locationOverlay == null) getOverlay(6)
        locationOverlay?.let {
            if (it.isVisible()) {
                location?.also { l ->
                    it.setLocation(l)
                }
                // The fix is applied even when location is null, but only while the location
                // overlay is visible.
                it.setLocationFix(fix)
            }
        }

        // The other overlays receive only non-null locations, and only while they exist and are
        // visible.
        location?.also { loc ->
            gotoOverlay?.also { go ->
                if (go.isVisible()) go.updateLocation(loc)
            }

            liveTrackStyle?.also { style ->
                if (style.isVisible()) style.updateLocation(loc, fix, provideCustomLocation)
            }
            routeOverlay?.also { ro ->
                if (ro.isVisible()) ro.updateLocation(loc)
            }
            markerOverlay?.also { mo ->
                if (mo.isVisible()) mo.updateLocation(loc)
            }
        }
    }

    /**
     * The update is marked as displayed only when a route navigation overlay exists in the holder.
     */
    fun updateNavigation(inf: NavigationUpdateInfo) {
        holder?.routeNavOverlay?.also { routeNavUpdater ->
            routeNavUpdater.update(inf)
            inf.markDisplayed()
        }
    }

    companion object {
        /** Overlay types that are never removed automatically and not reported as user overlays. */
        private val FIXED_OVERLAY_TYPES = listOf(1, 11, 9)

        /**
         * Matches the exact runtime class, so subclasses are not recognised; both live track
         * classes map to 5, and unlisted classes such as DisposableOverlay and
         * WaypointGroundOverlay give -1.
         */
        private fun typeOf(c: Class<*>): Int {
            return when (c) {
                CrosshairOverlay::class.java -> 1
                WaypointOverlay::class.java -> 2
                TrackOverlay::class.java -> 3
                LiveTrackLineStyle::class.java, LiveTrackOverlay::class.java -> 5
                LocationOverlay::class.java -> 6
                GotoOverlay::class.java -> 7
                TrackSelectOverlay::class.java -> 9
                RouteOverlay::class.java -> 10
                RouteNavOverlay::class.java -> 29
                RouteLineOverlay::class.java -> 30
                DirectionOverlay::class.java -> 11
                GridOverlayImpl::class.java -> 12
                SurfaceOverlay::class.java -> 101
                P2PRouteOverlayHost::class.java -> 102
                CenterOverlay::class.java -> 103
                MarkerOverlay::class.java -> 24
                CompassOverlay::class.java -> 25
                BoundingBoxOverlay::class.java -> 15
                RangeOverlay::class.java -> 14
                GroundOverlay::class.java -> 27
                SelectionOverlay::class.java -> 28
                AuxiliaryOverlay::class.java -> 104
                LineOverlay::class.java -> 105
                else -> -1
            }
        }

        /**
         * Cycles through four track colors by index modulo 4: index 5 gives track_color_1. A
         * negative index gives a negative remainder, for example -1, and falls to the else branch
         * and track_color_0.
         */
        fun colorForIndex(ctx: Context, i: Int): Int {
            return when (i % 4) {
                0 -> ContextCompat.getColor(ctx, ColorIds.track_color_0)
                1 -> ContextCompat.getColor(ctx, ColorIds.track_color_1)
                2 -> ContextCompat.getColor(ctx, ColorIds.track_color_2)
                3 -> ContextCompat.getColor(ctx, ColorIds.track_color_3)
                else -> ContextCompat.getColor(ctx, ColorIds.track_color_0)
            }
        }

        /**
         * Indexes 0, 4, 8 and so on use the pref_track_style_color preference, falling back to
         * track_color_0; every other index uses colorForIndex.
         */
        fun trackColorForIndex(prefs: SharedPreferences, ctx: Context, i: Int): Int {
            return when (i % 4) {
                0 ->  prefs.getInt("pref_track_style_color", ContextCompat.getColor(ctx, ColorIds.track_color_0))
                else -> colorForIndex(ctx, i)
            }
        }

    }
}
