/*
 * Runs a list of device and app checks, shows each one's progress and outcome in a grid, and lets
 * the user tap a failed entry to start that check's resolve action. buildChecks fills
 * systemChecksArray, CheckListAdapter draws each entry from its in-progress, passed and details
 * state, and runChecks runs the entries one after another on an IO dispatcher, redrawing the grid
 * after each. The checkRunning flag blocks item clicks and the "run again" menu entry until a run
 * ends. After a run, a snackbar reports failures and the default shared preferences store whether
 * every check passed. Several nested checks set detailsMsg while running and keep a flag that
 * their resolve action reads later.
 */
package com.miberen.mapapp

import util.TimeFormatter
import util.DialogUtils
import util.FileUtils
import app.location.LastKnownLocationHelper
import util.LocationPermissionHelper
import util.ConnectivityHelper
import util.PermissionUtils
import util.ReportBuilder
import util.logException

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StatFs
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.GridLayoutAnimationController
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import android.widget.ViewSwitcher

import androidx.activity.enableEdgeToEdge
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import com.miberen.mapapp.LayerCheck.CheckResult
import com.miberen.mapapp.ui.UiFeatures
import com.jakewharton.processphoenix.ProcessPhoenix
import com.google.android.material.snackbar.Snackbar

import common.CommonStrings
import res.IdRes
import res.StringRes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import java.io.File
import java.io.IOException

/**
 * Activity showing a list with performed system checks.
 *
 */
@Suppress("TooGenericExceptionCaught")
class SystemCheckActivity : BaseLayoutActivity(), OverlayActivity {

    companion object {
        /**
         * Parsed once, when the companion is initialized; CheckListAdapter reads them through the
         * getters to color a finished entry's label.
         */
        private val colorPassed = Color.parseColor("#ff689f38")
        val passedColor: Int
            get() = colorPassed

        private val colorFailed = Color.parseColor("#ffd55027")
        val failedColor: Int
            get() = colorFailed

        private val colorInfo = Color.parseColor("#ff2750d5")
    }

    /**
     * Anchor for the failure snackbar and, in edge-to-edge mode, the view that receives the
     * insets.
     */
    private lateinit var root: View
    private lateinit var gridView: GridView
    /**
     * Filled by buildChecks; the adapter and runChecks both take this array, so after a rebuild a
     * new adapter is needed, as the rerun menu entry does.
     */
    private lateinit var systemChecksArray: Array<LayerCheck>
    /**
     * Shows child 1 from onCreate until onResume switches it to child 0.
     */
    private lateinit var viewFlipper: ViewFlipper
    /**
     * Starts true, so taps on entries and the rerun menu entry are ignored until the first run
     * finishes.
     */
    private var checkRunning = true

    /** The scope of the check runs, cancelled when the screen is destroyed. */
    private val checkScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The report holds a title, the current time, the device name and SDK level, then, for each
     * adapter entry, a level-2 header with its label and passed flag followed by its details. The
     * details prefer the report text of detailsMsg and fall back to getDetails. The entries come
     * from the adapter, so a check still in progress is reported in its current state.
     */
    private fun buildReport(): String {
        val cb = ReportBuilder()
        cb.addTitle("${getString(StringRes.app_name)} Report")
        cb.addLine(TimeFormatter.format(System.currentTimeMillis()))
        cb.addLine("${Build.DEVICE} (${Build.VERSION.SDK_INT})")
        cb.addLine("")

        // Reading the count from the adapter rather than systemChecksArray reports exactly the
        // entries currently drawn.
        val count = gridView.adapter.count
        for (i in 0 until count) {
            // Every entry must be an AbstractCheck, including the additional checks from the
            // config, or this cast and the one in the click handler throw.
            val check: AbstractCheck = gridView.adapter.getItem(i) as AbstractCheck
            cb.addHeader("${check.label.toReportText()} : ${check.passed}", 2)
            cb.addLine(check.detailsMsg?.toReportText() ?: check.getDetails(applicationContext))
            cb.addLine("")
        }

        return cb.toString()
    }

    /**
     * No adapter is attached here; onResume attaches one and starts the run, so the grid only
     * fills after the screen resumes.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutRes.activity_system_check)
        root = findViewById(IdRes.root)

        // Insets are applied to the root before edge-to-edge drawing is switched on.
        if (UiFeatures.isEdgeToEdge()) {
            UiFeatures.applyInsets(root)
            enableEdgeToEdge()
        }

        viewFlipper = findViewById(IdRes.view_flipper)
        viewFlipper.displayedChild = 1

        gridView = findViewById(android.R.id.list)
        // Until onResume sets an adapter, the grid has none, so this empty view is shown.
        gridView.emptyView = findViewById(IdRes.empty)
        // Must run before onResume, which reads the lateinit systemChecksArray and would throw if
        // it were unset.
        buildChecks()
        // Taps are ignored while a run is in progress, and a passed entry does nothing; only a
        // failed one starts its resolve action with the current cache root.
        gridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, pos, id ->
            if (!checkRunning) {
                val check = gridView.getItemAtPosition(pos) as AbstractCheck
                if (!check.passed) {
                    check.startResolveAction(this, ActivityHelper.getRootDir(this))
                }
            }
        }

        val anim: Animation = AnimationUtils.loadAnimation(this, ResourceIdsPrimary.grid_item_anim)
        // Each item's start is delayed by 0.2 of the animation's duration per column and per row,
        // so the cells appear in a diagonal wave.
        val controller = GridLayoutAnimationController(anim, 0.2f, 0.2f)
        gridView.layoutAnimation = controller
    }

    /**
     * Build the list of system checks to perform.
     */
    private fun buildChecks() {
        // Decides below whether provider checks that need the pro version are kept.
        val isGooglePlayLabeledVersion = ActivityHelper.checkLicense(application)

        // The order added here is the order of both the run and the display. The background
        // location check is added only from API level Q and the notification check only from
        // TIRAMISU.
        systemChecksArray = buildList<LayerCheck> {
            add(NetworkCheck(this@SystemCheckActivity))
            add(CacheRootPathCheck(this@SystemCheckActivity))
            add(StorageSpaceCheck(this@SystemCheckActivity))
            add(LocationCheck(this@SystemCheckActivity))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add(BackgroundLocationCheck(this@SystemCheckActivity))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                add(NotificationPermissionCheck(this@SystemCheckActivity))
            }
            add(BatteryOptimizationCheck(this@SystemCheckActivity))
            add(DataProviderCheck(this@SystemCheckActivity))
            // A provider check is kept when it does not need the pro version or the license check
            // passed; a check with needsProVersion true is dropped when checkLicense returned
            // false.
            MapApp.getLayerProvider(applicationContext).getSystemChecks(application).forEach {
                if (!it.needsProVersion || isGooglePlayLabeledVersion) {
                    add(it)
                }
            }
            // Connectivity is sampled only when the list is built; onResume reuses the array, so
            // these two checks stay in or out until the rerun menu entry rebuilds the list.
            if (ConnectivityHelper.isOnline(this@SystemCheckActivity)) {
                add(AtlowebCheck(this@SystemCheckActivity))
                add(SystemTimeCheck(this@SystemCheckActivity))
            }
            add(CitiesDatabaseCheck(this@SystemCheckActivity))
        }.toTypedArray()
    }

    /**
     * Run the given checks in the background and update the list after each of them.
     * @param checks The checks which should be performed
     */
    private fun runChecks(vararg checks: LayerCheck) {
        // The cache root is resolved once, on the calling thread, and every check in this run gets
        // the same directory.
        val cacheRootDir = ActivityHelper.getRootDir(this)

        // The coroutine starts on the main dispatcher; cancelling checkScope in onDestroy stops it
        // at its next suspension, such as the per-check redraw.
        checkScope.launch {
            // Checks run one at a time off the main thread, and the block returns the counts as a
            // pair; statuses Ok, Warn, Error give Pair(2, 1).
            val result = withContext(Dispatchers.IO) {
                checkRunning = true
                var success = 0
                var failed = 0

                checks.forEach {
                    when (it.runCheck(this@SystemCheckActivity, cacheRootDir)) {
                        // A warning counts as a success, so it never raises the failure snackbar.
                        LayerCheck.Status.Ok -> success++
                        LayerCheck.Status.Warn -> success++
                        else -> failed++
                    }

                    // Each row is redrawn as soon as its check finishes; the views may only be
                    // touched on the main thread.
                    withContext(Dispatchers.Main) {
                        gridView.invalidateViews()
                    }
                }
                Pair(success, failed)
            }

            // Back on the main dispatcher here, since withContext has returned.
            checkRunning = false
            gridView.invalidateViews()
            // Makes onPrepareOptionsMenu run again so the rerun entry is enabled now that
            // checkRunning is false.
            invalidateOptionsMenu()

            var allChecksPassed = true

            // Only a failure count above zero shows the snackbar and clears allChecksPassed.
            if (result.second > 0) {
                Snackbar.make(root, StringRes.some_checks_failed, Snackbar.LENGTH_LONG)
                    .setAction(android.R.string.ok) {
                        // just take the warning
                    }
                    .show()
                allChecksPassed = false
            }

            // Written after every run, so a later run without failures sets the flag back to true.
            val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            prefs.edit {
                putBoolean("all_syschecks_passed", allChecksPassed)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // These ids 1 to 4 are the cases matched in onOptionsItemSelected and
        // onPrepareOptionsMenu.
        menu.add(0, 1, 0, ResourceIdsSecondary.location_provider_diagnostics)
        menu.add(0, 2, 0, R.string.run_checks_again)
        menu.add(0, 3, 0, R.string.system_check_report)
        menu.add(0, 4, 0, R.string.storage_speed_test)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The rerun entry stays disabled while checkRunning is true, including before the first
        // run ends.
        menu.findItem(2)?.isEnabled = !checkRunning
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (val itemId = item.itemId) {
            1 -> {
                startActivity(Intent(this, ALocationProviderDiagnosticsActivity::class.java))
                true
            }

            2 -> {
                // Rebuilding samples connectivity and the license again, and the new array needs a
                // new adapter before the run starts.
                buildChecks()
                gridView.adapter = CheckListAdapter(baseContext, layoutInflater, systemChecksArray)
                runChecks(*systemChecksArray)
                true
            }

            3 -> {
                // The report is passed to the message dialog as its "msg" argument with a fixed
                // title.
                val s = buildReport()
                val mdf = dialogs.MessageDialogFragment()
                val args = Bundle()
                args.putString("title", "MD Report")
                args.putString("msg", s)
                mdf.arguments = args

                DialogUtils.showDialog(this, mdf)
                true
            }

            4 -> {
                val i = Intent(this, SDCardSpeedTestFragmentActivity::class.java)
                // The speed test gets the cache root as a file Uri under the "pUri" extra.
                i.putExtra("pUri", Uri.fromFile(ActivityHelper.getRootDir(baseContext)))
                startActivity(i)
                true
            }

            else -> {
                // Ids other than 1 to 4 are left to the base class.
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request made by BackgroundLocationCheck is handled here; when its first result
        // is a denial, the helper is told. Results of the other requests made from this screen
        // reach only super.
        if (BackgroundLocationCheck.LOCATION_BACKGROUND_PERM_REQUEST_CODE == requestCode) {
            if (grantResults.isNotEmpty() && PackageManager.PERMISSION_DENIED == grantResults.first()) {
                LocationPermissionHelper.onBackgroundLocationDenied(applicationContext)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super stops a pending run so it no longer redraws the grid or shows a
        // snackbar for this screen.
        checkScope.cancel()
    }

    override fun onResume() {
        super.onResume()
        // A fresh adapter over the same array is set on every resume and all checks run again, so
        // returning from a settings screen opened by a resolve action shows updated results.
        gridView.adapter = CheckListAdapter(baseContext, layoutInflater, systemChecksArray)
        viewFlipper.displayedChild = 0
        runChecks(*systemChecksArray)
    }

    /**
     * The positive button restarts the whole app process; the negative one just closes the dialog.
     */
    override fun showRestartDialog() {
        val ab = AlertDialog.Builder(this)
        ab.setMessage(ResourceIdsSecondary.restart_required)
        ab.setPositiveButton(ResourceIdsSecondary.restart) { _, _ ->
            ProcessPhoenix.triggerRebirth(applicationContext)
        }
        ab.setNegativeButton(android.R.string.ok, null)
        ab.create().show()
    }

    /**
     * Check if we have Internet connection.
     */
    private class NetworkCheck(ctx: Context) :
        AbstractCheck(ctx, CheckResult(ctx.getString(CommonStrings.network), "Network"), "Checking network connection ...") {

        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            // also stores the details for the boolean result, then let maps it: online gives Ok
            // with the success text, offline gives Error with the no-network text.
            return ConnectivityHelper.isOnline(activity).also { available ->
                val cr = if (available) {
                    CheckResult(activity.getString(CommonStrings.success), "Success")
                } else {
                    CheckResult(activity.getString(CommonStrings.no_network))
                }

                detailsMsg = cr
            }.let { available ->
                if (available) LayerCheck.Status.Ok else LayerCheck.Status.Error
            }
        }

        override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
            // Failing to connect leads the user to the wireless settings.
            ctx.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
    }

    /**
     * Check if location access permission is granted and whether a location provider is enabled at all.
     */
    private class LocationCheck(activity: Activity) : AbstractCheck(
        activity.applicationContext,
        CheckResult(activity.getString(CommonStrings.location), "Location Access")
    ) {
        /**
         * Read by startResolveAction to choose between a permission request and the location
         * settings; reset at the start of each run.
         */
        private var locationGranted = true

        /**
         * Tests in order: an enabled location provider, the foreground permission, then from API
         * level Q the background permission; the first failure sets its message and returns Error.
         * A disabled provider fails with locationGranted still true, so a tap then opens the
         * location settings instead of requesting permissions.
         */
        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            locationGranted = true

            // 1st. check for enabled location providers.
            if (!LocationAccessUtils.isLocationProviderEnabled(activity)) {
                val msg = activity.getString(ResourceIdsSecondary.no_location_provider) + "\n" +
                        activity.getString(ResourceIdsSecondary.enable_location_provider)
                detailsMsg = CheckResult(msg, "no location provider enabled")
                return LayerCheck.Status.Error
            }

            // 2nd, check if location permission has been granted
            if (!LocationAccessUtils.hasLocationPermission(activity)) {
                val actionNeeded = activity.getString(ResourceIdsSecondary.location_permission_missing) + "\n" + activity.getString(ResourceIdsSecondary.grant_location_permission)
                detailsMsg = CheckResult(actionNeeded, "no location access permission")
                locationGranted = false
                return LayerCheck.Status.Error
            }

            // From API level Q, a missing background permission also fails this check and marks it
            // as not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    val msg = activity.getString(ResourceIdsSecondary.background_location_permission_missing)
                    detailsMsg = CheckResult(msg)
                    locationGranted = false
                    return LayerCheck.Status.Error
                }
            }

            // A found location is shown formatted by the geocoder; without one the plain success
            // text is shown.
            val refLoc = LastKnownLocationHelper.findLastKnownLocation(activity)
            val cr = if (null != refLoc) {
                CheckResult(GeocoderFactory.getInstance(activity).formatLocation(activity, refLoc))
            } else {
                CheckResult(activity.getString(CommonStrings.success), "Success")
            }
            detailsMsg = cr

            return LayerCheck.Status.Ok
        }

        override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
            if (!locationGranted) {
                // Below API level Q only fine location is requested; on Q both permissions are
                // requested together.
                val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From Android 11 on, background location is asked for alone, once the
                    // foreground permission is granted; a request for both is ignored.
                    if (LocationAccessUtils.hasLocationPermission(ctx)) arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else {
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                // onRequestPermissionsResult reacts only to BackgroundLocationCheck's request
                // code, so the result of this request reaches only super.
                ActivityCompat.requestPermissions(ctx, permissions, 123)
            } else {
                // Any exception from starting the settings screen, such as no activity handling
                // the intent, is shown as a toast instead of crashing.
                try {
                    ctx.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } catch (e: Exception) {
                    Toast.makeText(ctx, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The resource id -1 is never used, since getView inflates its own row layout.
     */
    private class CheckListAdapter(
        ctx: Context,
        private val inflater: LayoutInflater,
        items: Array<LayerCheck>
    ) : ArrayAdapter<LayerCheck>(ctx, -1, items) {

        /**
         * Rows are recycled: a new row is inflated only when convertView is null, and its views
         * are found once and kept in a ViewHolder stored in the view's tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View
            if (convertView == null) {
                view = inflater.inflate(LayoutRes.system_check_list_item, parent, false)
                holder = ViewHolder().apply {
                    tvLabel = view.findViewById(IdRes.tv_label)
                    tvTook = view.findViewById(IdRes.tv_took)
                    viewswitcher = view.findViewById(IdRes.viewswitcher)
                    viewIcon = view.findViewById(IdRes.view_icon)
                }
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            // The label is set on every call; the switcher, color, icon and details change only
            // once the check is no longer in progress.
            getItem(position)?.also { check ->
                holder.tvLabel.text = check.getLabel(context)
                if (!check.inProgress) {
                    holder.viewswitcher.displayedChild = 1
                    if (check.passed) {
                        holder.tvLabel.setTextColor(passedColor)
                        holder.viewIcon.setBackgroundResource(check.getCheckIconResource(true))
                    } else {
                        holder.tvLabel.setTextColor(failedColor)
                        holder.viewIcon.setBackgroundResource(check.getCheckIconResource(false))
                    }
                    holder.tvTook.text = check.getDetails(context)
                }
            }

            return view
        }

        /**
         * Every row stays clickable, passed or not; the click listener decides whether a tap does
         * anything.
         */
        override fun isEnabled(position: Int): Boolean = true
    }

    /**
     * Set once per inflated row and reused through the row's tag.
     */
    private class ViewHolder {
        lateinit var tvLabel: TextView
        lateinit var tvTook: TextView
        lateinit var viewswitcher: ViewSwitcher
        lateinit var viewIcon: View
    }

    /**
     * Check access to atloweb.
     */
    private class AtlowebCheck(ctx: Context) : AbstractCheck(ctx, CheckResult(ctx.getString(StringRes.atloweb_connection), "Atloweb connection")) {

        /**
         * Fetches the layer URL for "osm" and parses the response as JSON; only a response that
         * isValidResponse accepts gives Ok. A null response, a rejected response or any exception,
         * which is only logged, gives Error. No details message is set.
         */
        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            try {
                AtlowebClient.apply {
                    val layer = getLayerUrl(activity.applicationContext, "osm")
                    val response = fetch(activity, layer)
                    return if (response != null) {
                        val jsonResponse = JSONObject(response)
                        if (isValidResponse(jsonResponse)) LayerCheck.Status.Ok else LayerCheck.Status.Error
                    } else {
                        LayerCheck.Status.Error
                    }
                }
            } catch (e: Exception) {
                e.logException()
            }
            return LayerCheck.Status.Error
        }

        override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
            ctx.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
    }

    private class CacheRootPathCheck(ctx: Context) :
        AbstractCheck(ctx, CheckResult(ctx.getString(ResourceIdsSecondary.cache_root_path), "Cache Root Path")) {

        /**
         * Existence is tested before writability, so a missing directory reports only that it does
         * not exist; when both tests pass, the absolute path is the details text.
         */
        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            val ctx = activity.applicationContext
            return when {
                !cacheRootDir.exists() -> {
                    detailsMsg = CheckResult(
                        ctx.getString(ResourceIdsSecondary.dir_does_not_exist, cacheRootDir.absolutePath),
                        "Not existing: ${cacheRootDir.absolutePath}"
                    )
                    LayerCheck.Status.Error
                }

                !FileUtils.isWritable(cacheRootDir) -> {
                    detailsMsg = CheckResult(
                        ctx.getString(CommonStrings.dir_not_writable),
                        "Not writable: ${cacheRootDir.absolutePath}"
                    )
                    LayerCheck.Status.Error
                }

                else -> {
                    detailsMsg = CheckResult(cacheRootDir.absolutePath)
                    LayerCheck.Status.Ok
                }
            }
        }

        override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
            // Failing entries lead to the screen for choosing another cache root.
            ctx.startActivity(Intent(ctx, CacheRootSelectionActivity::class.java))
        }
    }

    /**
     * Warns if the file system block size of the cache root exceeds 4096 bytes.
     */
    private class StorageSpaceCheck(ctx: Context) : AbstractCheck(
        ctx, CheckResult(ctx.getString(CommonStrings.block_size))
    ) {

        /**
         * -1 means no size has been read; the value is kept between runs and read by
         * startResolveAction.
         */
        private var blockSize = -1L

        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            // StatFs is queried only when the absolute path contains "ext"; otherwise the value
            // from the previous run stays, and the initial -1 counts as Ok.
            if (cacheRootDir.absolutePath.contains("ext")) {
                blockSize = StatFs(cacheRootDir.path).blockSizeLong
            }
            if (blockSize != -1L) {
                detailsMsg = CheckResult(
                    activity.getString(CommonStrings.block_size_value, blockSize)
                )
            }
            // A block size of 4096 gives Ok and 8192 gives Warn, which counts as a success in
            // runChecks.
            return if (blockSize <= 4096L) {
                LayerCheck.Status.Ok
            } else {
                LayerCheck.Status.Warn
            }
        }

        override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
            // Shows a hint with the last read block size followed by the bytes unit.
            val mdf = dialogs.MessageDialogFragment()
            val args = Bundle()
            args.putString(
                "msg", ctx.getString(
                    StringRes.block_size_hint, "$blockSize ${
                        ctx.getString(
                            CommonStrings.bytes
                        )
                    }"
                )
            )
            mdf.arguments = args

            DialogUtils.showDialog(ctx, mdf)
        }
    }

    /**
     * Check how many cities have been loaded into the local cities database.
     */
    private class CitiesDatabaseCheck(ctx: Context) :
        AbstractCheck(ctx, CheckResult(ctx.getString(ResourceIdsSecondary.cities_database))) {

        /**
         * The count is shown through a plural string, using count.toInt() for the quantity.
         */
        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            val ctx = activity.applicationContext
            val db = CitiesDatabase.getInstance(activity.applicationContext)
            val count = db.countCities()
            val msg = ctx.resources.getQuantityString(ValueIds.cities_count, count.toInt(), count)
            detailsMsg = CheckResult(msg)

            // An empty database is an error; if the bundled cities.db asset also cannot be opened,
            // that message replaces the count. With 0 cities and the asset present, the details
            // still show the count.
            return if (count > 0L) {
                LayerCheck.Status.Ok
            } else {
                try {
                    val assetManager = ctx.assets
                    assetManager.open("cities.db").close()
                } catch (e: Exception) {
                    detailsMsg = CheckResult(
                        "Asset cities.db does not exist!"
                    )
                }
                LayerCheck.Status.Error
            }
        }
    }

    private class NotificationPermissionCheck(activity: Activity) :
        AbstractCheck(activity, CheckResult(activity.getString(ResourceIdsSecondary.notifications))) {

        /**
         * Both the check and the resolve action use this permission.
         */
        private val permission = Manifest.permission.POST_NOTIFICATIONS
        /**
         * Set on each run and read by startResolveAction, which requests the permission only when
         * it was missing.
         */
        private var notificationGranted = true

        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            return if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                detailsMsg = CheckResult(
                    activity.getString(CommonStrings.success),
                    "Success"
                )
                notificationGranted = true
                LayerCheck.Status.Ok
            } else {
                detailsMsg = CheckResult(
                    activity.getString(ResourceIdsSecondary.notification_permission_missing)
                )
                notificationGranted = false
                LayerCheck.Status.Error
            }
        }

        override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
            if (!notificationGranted) {
                ActivityCompat.requestPermissions(ctx, arrayOf(permission), 123)
            }
        }
    }

    private class BackgroundLocationCheck(activity: Activity) : AbstractCheck(
        activity.applicationContext, CheckResult(activity.getString(ResourceIdsSecondary.background_location))
    ) {

        companion object {
            /**
             * onRequestPermissionsResult of the activity matches this code to report a denial.
             */
            const val LOCATION_BACKGROUND_PERM_REQUEST_CODE = 47156
        }

        private var backgroundLocationGranted = true

        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            // The result is kept so that startResolveAction requests the permission only when it
            // was missing. No details message is set.
            backgroundLocationGranted = LocationAccessUtils.hasBackgroundLocationPermission(activity)
            return if (backgroundLocationGranted) {
                LayerCheck.Status.Ok
            } else {
                LayerCheck.Status.Error
            }
        }

        override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
            if (!backgroundLocationGranted) {
                ActivityCompat.requestPermissions(ctx, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), LOCATION_BACKGROUND_PERM_REQUEST_CODE)
            }
        }
    }

    private class SystemTimeCheck(ctx: Context) :
        AbstractCheck(ctx, CheckResult(ctx.getString(StringRes.system_time), "System Time"), "Checking system date / time ...") {

        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            return try {
                // Element 0 of the result is used as the server time in milliseconds. The server is
                // the setting "ntp_server".
                val ntpServer = PreferenceManager.getDefaultSharedPreferences(activity).getString("ntp_server", null) ?: "pool.ntp.org"
                val ntpServerTime = NtpClient().requestTime(ntpServer, 10000, 10000)[0]
                val now = System.currentTimeMillis()
                // Positive when the device clock is ahead: a device time 1500 ms after the server
                // time shows "Δ 1500ms". The check returns Ok whatever the difference is.
                val timeDiff = now - ntpServerTime
                val details = "${TimeFormatter.format(now)} (\u0394 ${timeDiff}ms)"
                detailsMsg = CheckResult(details)

                LayerCheck.Status.Ok

            } catch (e: IOException) {
                e.logException()
                LayerCheck.Status.Error
            }
        }

        override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
            ctx.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
        }
    }

    private class BatteryOptimizationCheck(ctx: Context) :
        AbstractCheck(ctx, CheckResult(ctx.getString(ResourceIdsSecondary.battery_optimization), "Checking battery optimization")) {

        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            // Restriction by battery optimization fails the check; the resolve action asks the
            // user to exempt the app.
            val restricted = PermissionUtils.isRestrictedByBatteryOptimization(activity)
            return if (restricted) {
                LayerCheck.Status.Error
            } else {
                LayerCheck.Status.Ok
            }
        }

        override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
            PermissionUtils.requestIgnoreBatteryOptimizations(ctx)
        }
    }

    private class DataProviderCheck(ctx: Context) : AbstractCheck(ctx, CheckResult(ctx.getString(ResourceIdsSecondary.map_data_provider))) {

        override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
            // Ok when the layer provider returns a data source; a null source gives Error without
            // changing the details.
            return try {
                val map = MapApp.getLayerProvider(activity.baseContext).getDataSource(activity.baseContext)
                if (map != null) {
                    LayerCheck.Status.Ok
                } else {
                    LayerCheck.Status.Error
                }
            } catch (e: Exception) {
                e.logException()
                // The details fall back from the localized message to the plain message, then to
                // the generic unknown-error text.
                val msg = e.localizedMessage ?: e.message ?: activity.getString(CommonStrings.unknown_error)
                detailsMsg = CheckResult(msg)
                LayerCheck.Status.Error
            }
        }
    }
}
