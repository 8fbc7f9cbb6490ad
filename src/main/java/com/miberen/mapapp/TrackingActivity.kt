/*
 * Abstract base for activities bound to a tracking service: it builds the tracking part of the
 * options menu from the service's state flags and turns menu picks into calls on the
 * TrackingService binder. It also routes permission results and dialog action codes back to that
 * binder or to TrackingActivityHelper. The binder in trackingService is shared state assigned from
 * outside. Most calls go through it with safe calls, so they do nothing while it is null. A
 * subclass must call prepareOptionsMenu with the current state before trackingMenu holds a submenu
 * or the menu ids below can be selected.
 */
package com.miberen.mapapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.RemoteException
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import baseres.BaseStrings

import common.CommonStrings

import dialogs.CheckableMsgDialogFragment
import dialogs.ChooseGotoOrder
import dialogs.ChooseLinkOrder
import dialogs.MsgDialogFragment

import fragments.StopLocationsDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import model.ExportJob

import data.AppSettings

import util.BitFlags
import util.DialogUtils
import overlay.GotoOverlay
import util.LocationUtils
import util.Logger
import util.PermissionUtils

/**
 * A basic 'template' for activities that connect to the tracking service.
 *
 */
abstract class TrackingActivity protected constructor() : AppCompatActivity(), MsgDialogFragment.Callback,
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Built on first access from the application context, so it is not read until a path such as
     * the ACTION_TRACKING result needs it.
     */
    protected val mapModel: AppSettings by lazy {
        createMapModel(this)
    }

    /**
     * Stays null until prepareOptionsMenu builds the submenu; only this class can replace it.
     */
    protected var trackingMenu: SubMenu? = null
        private set

    /**
     * Null until assigned from outside; RemoteException from its calls is caught and logged in the
     * wrappers below.
     */
    var trackingService: TrackingService.TrackingBinder? = null

    /**
     * Adds a single tracking item, or a tracking sub menu when the state flags 384 are set.
     */
    private fun addTrackingMenuItem(menu: Menu, state: Int) {
        // Depending on the 384 mask, either a single start item is shown, which
        // onOptionsItemSelected routes to toggleRecording, or a submenu offers explicit stop or
        // start plus share.
        if (!BitFlags.isSet(state, 384)) {
            val miStart = menu.add(0, MNU_TRACKING_START, 0, ResourceIdsSecondary.trackingLabel)
            miStart.setIcon(MapFlagResources.unitRes(applicationContext, state))
            miStart.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        } else {
            val subTracking: SubMenu =
                menu.addSubMenu(0, MNU_TRACKING_MAIN, 0, ResourceIdsSecondary.trackingLabel)
            // The 256 mask decides whether the submenu offers stop or start; toggleRecording tests
            // the same mask.
            if (BitFlags.isSet(state, 256)) {
                subTracking.add(0, MNU_TRACKING_STOP, 0, ResourceIdsSecondary.stopLabel)
                    .setIcon(MapResources.icTrackingStop)
            } else {
                subTracking.add(0, MNU_TRACKING_SUB_START, 0, ResourceIdsSecondary.startLabel)
                    .setIcon(MapResources.icTrackingStart)
            }
            subTracking.add(0, MNU_TRACKING_SHARE, 0, ResourceIdsSecondary.shareLabel)
                .setIcon(MapResources.icTrackingEnd)
            // The submenu's own item gets the same state-based icon and action-bar placement as
            // the single start item would.
            subTracking.getItem().apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                setIcon(MapFlagResources.unitRes(applicationContext, state))
            }
        }
    }

    /**
     * Creates the checkable sub menu whose items reflect the given state flags.
     */
    private fun buildTrackingSubMenu(menu: Menu, state: Int): SubMenu {
        // Each of the three masks decides which items appear and whether they are checked; counter
        // counts only the checked items.
        val isTracking = BitFlags.isSet(state, 528)
        val isPaused = BitFlags.isSet(state, 1056)
        val isProfileTracking = BitFlags.isSet(state, 2112)

        // The checkable flag is set on the parent menu's group MNU_GROUP_TRACKING, and every item
        // below is added to that group.
        val submenu = menu.addSubMenu(ResourceIdsSecondary.trackingSubMenuTitle)
        menu.setGroupCheckable(MNU_GROUP_TRACKING, true, false)

        var counter = 0
        // Either branch adds one item under the same label. When tracking, it is a checked
        // toggle-start item; otherwise it is an unchecked go-to-coords item, disabled while
        // paused.
        if (isTracking) {
            val miToggle: MenuItem = submenu.add(
                MNU_GROUP_TRACKING,
                MNU_TRACKING_TOGGLE_START,
                0,
                ResourceIdsSecondary.goToCoordsLabel
            )
            miToggle.setIcon(MapFlagResources.layerFlagRes(state))
            miToggle.setCheckable(true)
            miToggle.setChecked(true)
            counter++
        } else {
            val miToggle: MenuItem = submenu.add(
                MNU_GROUP_TRACKING,
                MNU_TRACKING_GO_TO_COORDS,
                0,
                ResourceIdsSecondary.goToCoordsLabel
            )
            miToggle.setIcon(MapFlagResources.layerFlagRes(state))
            miToggle.setCheckable(true)
            miToggle.setChecked(false)
            miToggle.setEnabled(!isPaused)
        }

        // Either branch again adds one item: a checked continue item while paused, otherwise an
        // unchecked go-to-links item that is disabled while tracking.
        if (isPaused) {
            val miContinue: MenuItem = submenu.add(
                MNU_GROUP_TRACKING,
                MNU_TRACKING_CONTINUE,
                0,
                CommonStrings.activeLabel
            )
            miContinue.setIcon(MapFlagResources.overlayRes(state))
            miContinue.setCheckable(true)
            miContinue.setChecked(true)
            counter++
        } else {
            val miPause: MenuItem = submenu.add(
                MNU_GROUP_TRACKING,
                MNU_TRACKING_GO_TO_LINKS,
                0,
                ResourceIdsSecondary.goToLinksLabel
            )
            miPause.setIcon(MapFlagResources.overlayRes(state))
            miPause.setCheckable(true)
            miPause.setChecked(false)
            miPause.setEnabled(!isTracking)
        }

        // This third item is only added when profile tracking is flagged; selecting it pauses
        // recording.
        if (isProfileTracking) {
            val miStop: MenuItem = submenu.add(
                MNU_GROUP_TRACKING,
                MNU_TRACKING_PAUSE,
                0,
                CommonStrings.activeLabel
            )
            miStop.setIcon(MapFlagResources.mapFlagRes(state))
            miStop.setCheckable(true)
            miStop.setChecked(true)
            counter++
        }

        // Kill-all only appears with two or more checked items. If the 528 and 1056 masks are both
        // set and 2112 is not, counter is 2 and the item is added; with only 528, counter is 1 and
        // it is not.
        if (counter > 1) {
            val miKillAll: MenuItem =
                submenu.add(MNU_GROUP_TRACKING, MNU_TRACKING_KILL_ALL, 0, ResourceIdsSecondary.killAllLabel)
            miKillAll.setIcon(MapResources.icTrackingEnd)
        }

        submenu.getItem().setIcon(MapFlagResources.scaleRes(state))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

        return submenu
    }

    /**
     * Prepare the options menu.
     *
     * @param menu The menu to populate.
     * @param state Service state flags.
     *
     * @return 'true' if created, 'false' if not.
     */
    protected fun prepareOptionsMenu(menu: Menu, state: Int): Boolean {
        // Returns false before adding anything when the configured default map source is
        // MapProvider.AMAZON on a device without the GPS feature; trackingMenu then keeps its
        // previous value.
        val gpsFeatureAvail = ActivityHelper.hasGpsFeature(this)
        if (MapSourceConfig.getDefaultSource() == MapProvider.AMAZON && !gpsFeatureAvail) {
            return false // special case where no location based sub menu must be shown
        }

        addTrackingMenuItem(menu, state)
        trackingMenu = buildTrackingSubMenu(menu, state)
        return true
    }

    open fun onNotImplemented(menuId: Long) {
        Toast.makeText(this, "Not implemented", Toast.LENGTH_SHORT).show()
    }

    /**
     * prepareSave is attempted first, and a RemoteException is only logged so the dialog still
     * shows. The ACTION_TRACKING code put in the arguments is the one onTrackingActivityResult
     * maps to showDelayedToast.
     */
    fun showTrackingInfoDialog() {
        try {
            trackingService?.prepareSave()
        } catch (e: RemoteException) {
            Logger.i(e)
        }

        MsgDialogFragment().apply {
            arguments = Bundle().apply {
                putString("title", this@TrackingActivity.getString(ResourceIdsSecondary.trackingInfoTitle))
                putString("msg", this@TrackingActivity.getString(ResourceIdsSecondary.trackingInfoMsg))
                putString(
                    "bt.pos.txt",
                    this@TrackingActivity.getString(ResourceIdsSecondary.trackingInfoTitle)
                )
                putInt("action", ACTION_TRACKING)
            }
        }.also { f ->
            DialogUtils.showDialog(this, f)
        }
    }

    /**
     * The removal runs on the IO dispatcher and the toast is shown on Main only after withContext
     * returns, so the message follows the completed removal.
     */
    private fun showDelayedToast() {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                mapModel.removeEntry(AppSettings.LIVE_TRACK_ID)
            }
            Toast.makeText(
                this@TrackingActivity,
                ResourceIdsSecondary.actionDoneMsg,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun startRecording() {
        try {
            trackingService?.startRecording()
        } catch (e: RemoteException) {
            Logger.i(e)
        }
    }

    private fun pauseRecording() {
        try {
            trackingService?.pauseRecording()
        } catch (e: RemoteException) {
            Logger.i(e)
        }
    }

    private fun stopRecording() {
        try {
            trackingService?.stopRecording()
        } catch (e: RemoteException) {
            Logger.i(e)
        }
    }

    protected fun toggleRecording() {
        // Without a binder the state falls back to 0. If the 256 mask is set, tracking is stopped;
        // otherwise the track is shared, with the binder passed as it stands, possibly null.
        if (BitFlags.isSet(trackingService?.state ?: 0, 256))
            trackingService?.stopTracking()
        else
            shareTrack()
    }

    private fun saveWayPoint(name: String, activity: String, desc: String, extLinkAppId: Long) {
        TrackingActivityHelper.saveWayPoint(this, name, activity, desc, extLinkAppId)
    }

    private fun shareTrack() {
        try {
            TrackingActivityHelper.shareTrack(this, trackingService)
        } catch (e: RemoteException) {
            Logger.i(e)
        }
    }

    fun addWayPoint(wayPoint: ExportJob) {
        trackingService?.let {
            TrackingActivityHelper.addWayPoint(this, it, wayPoint)
        }
    }

    /**
     * Both steps share one try, so if prepareSave throws a RemoteException the waypoint is not
     * saved; nothing happens without a binder.
     */
    fun addNamedWayPoint(name: String, activity: String, desc: String, extLinkAppId: Long) {
        trackingService?.let {
            try {
                it.prepareSave()
                saveWayPoint(name, activity, desc, extLinkAppId)
            } catch (e: RemoteException) {
                Logger.i(e)
            }
        }
    }

    /**
     * The dialog gets its binder and list through static setters on StopLocationsDialog before it
     * is shown; a null or empty list shows nothing.
     */
    protected fun showStopLocationsDialog() {
        val list = trackingService?.stopLocations()
        if (!list.isNullOrEmpty()) {
            val dialog = StopLocationsDialog()
            StopLocationsDialog.setTrackingService(trackingService)
            StopLocationsDialog.setStopLocations(list)
            DialogUtils.showTaggedDialog(this, dialog, "stopLocsDlg")
        }
    }

    protected fun showNavWarningDialog() {
        // The same "nav_warn_show" key that decides whether to show the dialog is handed to it as
        // pref_key, with the checkbox starting unchecked.
        if (CheckableMsgDialogFragment.shouldShow(this, "nav_warn_show")) {
            CheckableMsgDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("title", this@TrackingActivity.getString(BaseStrings.navWarningTitle))
                    putCharSequence("msg_cs", this@TrackingActivity.getText(CommonStrings.navWarningMsg))
                    putBoolean("res.cb.state", false)
                    putString("pref_key", "nav_warn_show")
                }
            }.also { dlg ->
                DialogUtils.showDialog(this, dlg)
            }
        }
    }

    /* *******************************************************************************/
    /* *** MsgDialogFragment.Callback implementation                           ****/
    /* *******************************************************************************/

    override fun onDialogNegative(action: Int) {}

    override fun onDialogDismissed(action: Int) {}

    /* *******************************************************************************/
    /* *** ActivityCompat.OnRequestPermissionsResultCallback implementation                           ****/
    /* *******************************************************************************/

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Requests claimed by WizardPermissionHelper are left to it. An empty grantResults array,
        // as when a request is interrupted, ends handling here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (!com.miberen.mapapp.wizard.WizardPermissionHelper.handlesRequest(this, requestCode)) {
            if (grantResults.isEmpty()) {
                return
            }

            when (requestCode) {
                // Each of these four codes acts only when ACCESS_FINE_LOCATION itself was granted,
                // checked through PermissionUtils over the whole result arrays.
                REQUEST_SHOW_CURRENT_LOCATION -> {
                    if (PermissionUtils.isGranted(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            permissions,
                            grantResults
                        )
                    ) {
                        trackingService?.showCurrentLocation()
                    }
                }

                REQUEST_STORE_WAY_POINT_FOR_CURRENT_POS -> {
                    if (PermissionUtils.isGranted(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            permissions,
                            grantResults
                        )
                    ) {
                        // The waypoint parked in TrackingActivityHelper before the request is
                        // stored for the current position; with no pending waypoint or no binder
                        // nothing is stored.
                        val wp: ExportJob? = TrackingActivityHelper.getPendingWayPoint()
                        wp?.let {
                            trackingService?.let { binder ->
                                binder.storeWayPointForCurrentPos(
                                    wp.getName(),
                                    wp.getActivity(),
                                    wp.getDesc(),
                                    wp.getId()
                                )
                            }
                        }
                    }
                }

                REQUEST_SHARE_CURRENT_LOCATION -> {
                    if (PermissionUtils.isGranted(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            permissions,
                            grantResults
                        )
                    ) {
                        trackingService?.shareCurrentLocation()
                    }
                }

                REQUEST_SHARE_TRACK -> {
                    if (PermissionUtils.isGranted(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            permissions,
                            grantResults
                        )
                    ) {
                        val trackId: Long = TrackingActivityHelper.getPendingTrackId()
                        // -1 from getPendingTrackId means no track is pending, so nothing is
                        // shared.
                        if (trackId != -1L) {
                            trackingService?.shareTrack(trackId)
                        }
                    }
                }

                else -> {
                    // Any other code only looks at the first result. A granted
                    // REQUEST_EXPLORE_NEARBY_WPS is dropped here, and the rest go to GotoOverlay.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (requestCode == REQUEST_EXPLORE_NEARBY_WPS) {
                            return
                        }
                        GotoOverlay.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every id below returns true, so the selection counts as handled even when the binder is
        // null and the call is skipped; unknown ids fall through to the superclass.
        return when (item.getItemId()) {
            MNU_TRACKING_START -> {
                toggleRecording()
                true
            }
            MNU_TRACKING_SUB_START -> {
                trackingService?.startTrack()
                true
            }
            MNU_TRACKING_STOP -> {
                trackingService?.stopTracking()
                true
            }
            MNU_TRACKING_SHARE -> {
                shareTrack()
                true
            }
            // The toggle-start item and the continue item both resume recording through
            // startRecording.
            MNU_TRACKING_TOGGLE_START -> {
                startRecording()
                true
            }
            MNU_TRACKING_CONTINUE -> {
                startRecording()
                true
            }
            MNU_TRACKING_PAUSE -> {
                pauseRecording()
                true
            }
            MNU_TRACKING_KILL_ALL -> {
                TrackingActivityHelper.stopAll(trackingService)
                true
            }
            MNU_TRACKING_GO_TO_COORDS -> {
                // When checkPermissions fails, the pick is still reported as handled and no dialog
                // is shown; TrackingActivityHelper is left to deal with the missing permission.
                if (!TrackingActivityHelper.checkPermissions(this)) {
                    return true
                }
                // With no last known location the dialog is shown without arguments, so it gets no
                // "orderLoc".
                val location = LocationUtils.getLastKnownLocation(this)
                val f = ChooseGotoOrder()
                location?.let { loc ->
                    f.arguments = Bundle().apply {
                        putParcelable("orderLoc", loc)
                    }
                }
                DialogUtils.showDialog(this, f)
                true
            }
            MNU_TRACKING_GO_TO_LINKS -> {
                if (!TrackingActivityHelper.checkPermissions(this)) {
                    return true
                }
                ChooseLinkOrder().apply {
                    LocationUtils.getLastKnownLocation(this@TrackingActivity)?.let { loc ->
                        arguments = Bundle().apply {
                            putParcelable("orderLoc", loc)
                        }
                    }
                }.also { df ->
                    DialogUtils.showDialog(this, df)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * ACTION_TRACKING clears the live-track entry and shows a toast. Both the track and the anchor
     * title or tag codes end in shareCurrentLocation; other codes are ignored.
     */
    override fun onTrackingActivityResult(requestCode: Int, data: Intent?) {
        when (requestCode) {
            ACTION_TRACKING -> {
                showDelayedToast()
            }

            ACTION_CREATE_TRACK_TITLE, ACTION_CREATE_TRACK_TAGS -> {
                trackingService?.shareCurrentLocation()
            }

            ACTION_CREATE_ANCHOR_TITLE, ACTION_CREATE_ANCHOR_DESC_TAGS -> {
                trackingService?.shareCurrentLocation()
            }
        }
    }

    override fun onOtherActivityResult(requestCode: Int, data: Intent?) {}

    companion object {
        const val MAX_TRACK_ITEMS = 8

        /**
         * Menu item ids and the group id used by the menu builders and onOptionsItemSelected; each
         * item id must stay distinct for the when in onOptionsItemSelected to route correctly.
         */
        private const val MNU_GROUP_TRACKING = 12
        private const val MNU_TRACKING_START = 160901
        private const val MNU_TRACKING_MAIN = 160902
        private const val MNU_TRACKING_SUB_START = 160904
        private const val MNU_TRACKING_SHARE = 160905
        private const val MNU_TRACKING_STOP = 160906
        private const val MNU_TRACKING_TOGGLE_START = 160910
        private const val MNU_TRACKING_GO_TO_COORDS = 160911
        private const val MNU_TRACKING_CONTINUE = 160912
        private const val MNU_TRACKING_GO_TO_LINKS = 160914
        private const val MNU_TRACKING_PAUSE = 160915
        private const val MNU_TRACKING_KILL_ALL = 160916

        /**
         * Permission request codes matched in onRequestPermissionsResult; any code not listed
         * there goes through the else branch to GotoOverlay.
         */
        internal const val REQUEST_SHOW_CURRENT_LOCATION = 18
        internal const val REQUEST_STORE_WAY_POINT_FOR_CURRENT_POS = 19
        private const val REQUEST_SHARE_CURRENT_LOCATION = 20
        internal const val REQUEST_SHARE_TRACK = 21
        private const val REQUEST_EXPLORE_NEARBY_WPS = 2400

        /**
         * Dialog action codes matched in onTrackingActivityResult; ACTION_TRACKING is also the
         * action put into the tracking info dialog.
         */
        private const val ACTION_TRACKING = 35884
        private const val ACTION_CREATE_TRACK_TITLE = 23169
        private const val ACTION_CREATE_TRACK_TAGS = 23170
        private const val ACTION_CREATE_ANCHOR_TITLE = 236575
        private const val ACTION_CREATE_ANCHOR_DESC_TAGS = 5675345

        /**
         * Uses the application context, so the settings object is not tied to the activity
         * instance.
         */
        private fun createMapModel(activity: TrackingActivity): AppSettings {
            return AppSettings.getInstance(activity.applicationContext)
        }
    }
}
