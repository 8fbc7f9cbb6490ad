package com.miberen.mapapp

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.location.AndroidLocationProvider
import app.location.LocationProvider
import java.io.File
import java.io.IOException
import dialogs.MessageDialogFragment
import I.LicensePrefs
import geo.Coordinate
import model.ExportJob
import geo.GeoPoint
import T.PlaceMark
import u.R
import util.ExceptionMessages
import util.FileUtils
import util.DialogUtils
import util.Logger

/**
 * Helper class with helper-methods and stuff...
 */
object ActivityHelper {

    /**
     * Process-wide flag on this object, changed only through setForceFlag; it starts as false
     * again whenever the process restarts.
     */
    private var forceFlag = false
    /**
     * True while a clearCacheAsync job is running, so that a second call in that time returns
     * without starting another job.
     */
    private var cacheClearing = false

    fun setForceFlag(flag: Boolean) {
        forceFlag = flag
    }

    fun isForceFlag(): Boolean = forceFlag

    /**
     * The "msg" key is only put when a message is given, so the generic dialog, called with null,
     * gets arguments without it.
     */
    private fun showPiapDialog(activity: FragmentActivity, msg: String?) {
        val df = PiapDialogFragment()
        val b = Bundle()
        b.putBoolean("piap", true)
        if (msg != null) b.putString("msg", msg)
        df.arguments = b
        DialogUtils.showDialog(activity, df)
    }

    private fun showMessageDialogFor(activity: FragmentActivity, msg: String?, no: Int) {
        showMessageDialog(activity.supportFragmentManager, msg, no)
    }

    /**
     * Unlike showPiapDialog, "msg" is always put, even when null, and "no" carries the message
     * number given by the caller.
     */
    private fun showMessageDialog(fm: FragmentManager, msg: String?, no: Int) {
        val df = PiapDialogFragment()
        val b = Bundle()
        b.putBoolean("piap", true)
        b.putInt("no", no)
        b.putString("msg", msg)
        df.arguments = b
        DialogHelper.showDialog(fm, df)
    }

    /**
     * Show the rationale for requesting storage access
     */
    private fun showStoragePermissionRationale(ctx: Context, fm: FragmentManager, action: Int) {
        // Only a positive button is shown. "action" is passed along so that whatever handles the
        // dialog can follow up with the same request code.
        val msgDialog = MessageDialogFragment()
        val args = Bundle()
        args.putString("title", ctx.getString(ResourceIdsSecondary.storagePermissionTitle))
        args.putCharSequence("msg_cs", ctx.getText(ResourceIdsSecondary.storagePermissionRationale))
        args.putBoolean("bt.neg.visible", false)
        args.putInt("action", action)
        msgDialog.arguments = args

        DialogHelper.showDialog(fm, msgDialog)
    }

    fun getStoreUrl(ctx: Context, webUrl: Boolean = false): String = StringBuilder().apply {
        when (MapSourceConfig.defaultSource) {
            MapProvider.GOOGLE -> {
                if (webUrl) append("https://play.google.com/store/apps/details?id=")
                else append("market://details?id=")
                append(ctx.applicationContext.packageName)
            }
            MapProvider.AMAZON -> {
                append("https://www.amazon.com/gp/mas/dl/android?p=")
                append(ctx.applicationContext.packageName)
            }
            MapProvider.HUAWEI -> {
                if (webUrl) {
                    append("https://appgallery.huawei.com/#/app/APP_ID")
                } else {
                    append("appmarket://details?id=")
                    append(ctx.applicationContext.packageName)
                }
            }
            MapProvider.XIAOMI -> {
                append("market://details?id=")
                append(ctx.applicationContext.packageName)
            }
        }
    }.toString()

    /**
     * @param ctx the Context
     * @return the 'MapFiles'-path on the primary external storage
     */
    fun getMapFilesDir(ctx: Context) = ensureExternalDir(ctx, "mapfiles")

    /**
     * Get the path to a Waypoints-directory on the primary external storage directory.
     *
     * @param ctx the Context
     * @return the 'waypoints'-path on the primary external storage
     */
    fun getWaypointsDir(ctx: Context): File = getSubDir(ctx, "waypoints")

    fun getTracksDir(ctx: Context): File = getSubDir(ctx, "tracks")

    fun getRoutesDir(ctx: Context): File = getSubDir(ctx, "routes")

    fun getShapesDir(ctx: Context): File = getSubDir(ctx, "shapes")

    /**
     * Get the root directory to store the data (like waypoints, tracks, routes, etc.)
     * @param context the Context
     * @return the root directory
     */
    fun getRootDir(context: Context): File {

        // Falls back to the given context if it has no application context.
        val appContext = if (context.applicationContext != null) context.applicationContext else context
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)

        // The first call stores the chosen directory under "sdcard.cache.root". Every later call
        // reuses that stored path instead of asking the system again.
        val ret = prefs.getString("sdcard.cache.root", null)?.let {
            File(it)
        } ?: run {
            // getExternalFilesDir returns null when shared storage is not available; the public
            // external storage root is used instead.
            var externalDir = appContext.getExternalFilesDir(null)
            if (externalDir == null) {
                externalDir = Environment.getExternalStorageDirectory()
            }
            prefs.edit { putString("sdcard.cache.root", externalDir.absolutePath) }
            externalDir
        }
        // mkdir creates only the last path element, and its result is not checked.
        if (!ret.exists()) {
            ret.mkdir()
        }

        // add a .nomedia file so that media scanners skip this directory
        try {
            // A failure here is only logged, and the root is returned anyway.
            val noMediaFile = File(ret, ".nomedia")
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile()
            }
        } catch (e: IOException) {
            Logger.i(e)
        }
        return ret
    }

    @Suppress("unused")
    fun getSecondaryExternalDir(ctx: Context): File? {
        // Index 0 is the primary volume. Null is returned when there is no second entry, and the
        // entry at index 1 may itself be null.
        val externalDirs = ctx.getExternalFilesDirs(null)
        return if (externalDirs == null || externalDirs.size < 2) null else externalDirs[1]
    }

    /**
     * Create a directory on the primary external storage directory. If the directory already exists
     * then it will be returned.
     *
     * @param ctx the Context
     * @param subDirName the name for the directory to be created/returned
     * @return the specified sub-directory
     */
    private fun ensureExternalDir(ctx: Context, subDirName: String): File {
        val extDir = ctx.getExternalFilesDir(null)
        // If extDir is null, File treats the name as a plain relative path.
        val subDir = File(extDir, subDirName)
        if (!subDir.exists()) subDir.mkdir()
        return subDir
    }

    /**
     * @param ctx the Context
     * @return the tile-cache file for the given local name
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun getTileCacheFile(ctx: Context, localName: String): File {
        // Only builds the path. The "tilecache" directory itself is not created here.
        val cacheDir = File(getRootDir(ctx), "tilecache/")
        return File(cacheDir, localName)
    }

    /**
     * @param ctx the Context
     * @return return file directory for the cache file for the given map-layer
     */
    fun getLayerFile(ctx: Context, layer: TiledMapLayer?): File? {
        // A layer's own database path takes precedence. Null when there is no database path and
        // the layer has no localName or has caching disabled.
        if (layer == null) return null

        val fName = layer.database?.path

        return when {
            fName != null -> File(fName)
            else -> {
                val localName = layer.localName ?: return null
                if (!layer.isCacheEnabled) null else getTileCacheFile(ctx, localName)
            }
        }
    }

    fun getCacheSubDir(ctx: Context): File {
        // Lies inside ctx.cacheDir, so clearCacheAsync empties this directory too.
        var base = ctx.cacheDir
        base = File(base, "cache")
        if (!base.exists()) base.mkdir()
        return base
    }

    /**
     * Get the path to the a created temp. directory.
     *
     * @param ctx the Context
     * @return the `tmp`-directory
     */
    fun getTempDir(ctx: Context): File {
        // Every call goes through getRootDir, so the preferences are read and ".nomedia" is
        // ensured each time. A single mkdir is enough because the root already exists by then.
        var tmpDir = getRootDir(ctx)
        tmpDir = File(tmpDir, "tmp")
        if (!tmpDir.exists()) tmpDir.mkdir()
        return tmpDir
    }

    /**
     * Get a sub-directory within the root-directory of the application.
     * If it not exists then it will be created.
     *
     * @param ctx the Context
     * @param name the name of the sub-directory
     * @return the `File`
     */
    fun getSubDir(ctx: Context, name: String): File {
        var subDir = getRootDir(ctx)
        subDir = File(subDir, name)
        if (!subDir.exists()) subDir.mkdir()
        return subDir
    }

    /**
     * Take the code of the coordinate reference system and resolve the shortcut string.
     *
     * @param srid code of the preferred coordinate reference system
     * @return the shortcut string
     */
    fun toEpsgString(srid: Int) = when (srid) {
        // Inverse of fromEpsgString for the same four codes. For example, 27700 gives
        // "epsg:27700"; any other code gives null.
        4326 -> "epsg:4326"
        4267 -> "epsg:4267"
        27700 -> "epsg:27700"
        4283 -> "epsg:4283"
        else -> null
    }

    /**
     * Take the shortcut string of the preferred coordinate reference system and resolve the code.
     *
     * @param coordRefPrefsString the shortcut string of the preferred coordinate reference system
     * @return the code of the preferred coordinate reference system
     */
    fun fromEpsgString(coordRefPrefsString: String) = when (coordRefPrefsString) {
        "epsg:4326" -> 4326
        "epsg:4267" -> 4267
        "epsg:27700" -> 27700
        "epsg:4283" -> 4283
        else -> -1
    }

    /**
     * The default is used both when the key is missing and when it holds null.
     */
    fun getLocationProviderTypeId(ctx: Context) = PreferenceManager.getDefaultSharedPreferences(
        ctx.applicationContext
    ).getString("location_provider_typeid", "ALocationProviderALM") ?: "ALocationProviderALM"

    fun getLocationProvider(ctx: Context): LocationProvider {
        val applicationContext = ctx.applicationContext

        val ltId = getLocationProviderTypeId(ctx)

        // AndroidLocationProvider is used when the helper creates nothing for the stored type id.
        return MapApp.getLayerProvider(applicationContext).getHelper().createProvider(
            applicationContext,
            ltId
        ) ?: AndroidLocationProvider(applicationContext)
    }

    /**
     * Show the first reminder dialog.
     */
    fun showFirstReminder(fragAct: FragmentActivity) {
        // The number is passed as a format argument into the message string.
        showPiapDialog(fragAct, fragAct.getString(ResourceIdsSecondary.firstReminderMsg, 5))
    }

    /**
     * Show the second reminder dialog.
     */
    fun showSecondReminder(fragAct: FragmentActivity) {
        showPiapDialog(fragAct, fragAct.getString(ResourceIdsSecondary.secondReminderMsg, 10))
    }

    /**
     * Show a GenericDialog based on the PiapDialogFragment
     *
     * @param activity the FragmentActivity the dialog is shown in.
     */
    fun showGenericDialog(activity: FragmentActivity) {
        showPiapDialog(activity, null)
    }

    /**
     * Shows a dialog with the specified message.
     *
     * @param activity the FragmentActivity.
     * @param what the message number.
     */
    fun showMessage(activity: FragmentActivity, what: Int) {
        // "what" ends up under the "no" key of the dialog arguments.
        showMessageDialogFor(activity, activity.getString(ResourceIdsSecondary.piapMessage), what)
    }

    fun hasGpsFeature(ctx: Context): Boolean {
        return ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
    }

    /**
     * Start the process of calculating a route.
     *
     * @param activity FragmentActivity
     * @param startPoint Coordinate
     * @param endPoint Coordinate
     */
    fun startRouteCalculation(activity: FragmentActivity, startPoint: Coordinate, endPoint: Coordinate) {
        val layerProvider = MapApp.getLayerProvider(activity)

        // The start point comes before the end point. Points that are ExportJobs keep their name
        // as the "name" property.
        val points = arrayListOf(startPoint.toPoint(), endPoint.toPoint())
        val i = Intent(activity, layerProvider.getPreferencesActivityClass())
        i.action = Intent.ACTION_VIEW
        // SINGLE_TOP reuses an instance already at the top of the task, which then gets this
        // intent through onNewIntent.
        i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        i.putExtra("com.miberen.view.what", "calc_route")
        i.putExtra("agPoints", points)
        activity.startActivity(i)
    }

    /**
     * Check if Android should show the rationale on why it needs access to the files and than after that request the permission for
     * accessing the files. Leave everything as is if the user has already the access to the files.
     *
     * @param activity the Activity
     * @param fm the FragmentManager
     * @param action the action
     *
     * @return `true` if user has already access to the files, `false` if not.
     */
    fun requestStoragePermission(activity: Activity, fm: FragmentManager, action: Int): Boolean {
        // Returns true only if access is already granted. Otherwise it returns false, and any
        // answer arrives later with action as the request code, which must not be negative.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PermissionChecker.PERMISSION_GRANTED
        ) {
            // user has already access to the external storage
            return true
        }

        // When a rationale is due, no request is made here. The rationale dialog carries action so
        // the request can follow afterwards.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // show the rationale
            showStoragePermissionRationale(activity, fm, action)
        } else {
            // request the permission
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), action
            )
        }
        return false
    }

    fun openStoreListing(activity: FragmentActivity) {

        val layerProvider = MapApp.getLayerProvider(activity)

        // If nothing can handle baseUri, the description is opened as a URL instead. If there is
        // no description, nothing happens.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, layerProvider.getBaseUri()))
        } catch (e: Exception) {
            Logger.i(e)
            layerProvider.getDescription()?.let {
                openUrl(activity, it)
            }
        }

    }

    fun openUrl(activity: FragmentActivity, urlString: String) {
        // Any failure to launch the URL ends in an error dialog rather than an exception.
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(urlString)
            activity.startActivity(i)
        } catch (e: Exception) {
            Logger.i(e)

            val errDlg = MessageDialogFragment()
            val args = Bundle()
            args.putString("title", activity.getString(R.string.error_title))
            args.putString("msg", ExceptionMessages.getMessage(e, activity))
            errDlg.arguments = args
            DialogUtils.showDialog(activity, errDlg)
        }
    }

    fun fromPlaceMark(ctx: Context, placeMark: PlaceMark?): ExportJob? {
        if (placeMark == null) return null

        // Placemarks of type 1 are looked up by id among the stored jobs, which may give null. Any
        // other type becomes a new ExportJob stamped with the current time.
        return if (placeMark.type == 1) {
            LicensePrefs.getInstance(ctx).getExportJob(placeMark.id)
        } else {
            ExportJob(
                placeMark.name,
                placeMark.lat,
                placeMark.lon,
                System.currentTimeMillis(),
                12
            ).apply {
                // A blank or missing description falls back to the label.
                description = if (!placeMark.description.isNullOrBlank()) placeMark.description else placeMark.label
            }
        }
    }

    /**
     * Shorthand for creating a GeoPoint.
     *
     * @receiver Coordinate
     * @return GeoPoint
     */
    private fun Coordinate.toPoint(): GeoPoint {
        // GeoPoints are returned as they are; any other Coordinate is copied into a new GeoPoint.
        return if (this is GeoPoint) this
        else GeoPoint(this).apply {
            if (this@toPoint is ExportJob) setProperty("name", this@toPoint.name)
        }
    }

    /**
     * @param activity Activity
     * @return `true` if prompt should be shown.
     */
    fun shouldShowRatePrompt(activity: Activity): Boolean {
        // Uses the same condition as tryShowRatePrompt, but shows nothing.
        return !checkLicense(activity.application) && LicensePrefs.getInstance(activity).launchCount >= 10L
    }

    /**
     * Shows the second reminder when the app is not licensed and the launch count reached 10.
     *
     * @param fragmentActivity FragmentActivity
     * @return `true` if prompt shown and `false` if prompt not shown
     */
    fun tryShowRatePrompt(fragmentActivity: FragmentActivity): Boolean {

        // The licence is checked first, so the launch count is only read for unlicensed installs.
        if (!checkLicense(fragmentActivity.application)) {
            if (LicensePrefs.getInstance(fragmentActivity.applicationContext).launchCount >= 10L) {
                showSecondReminder(fragmentActivity)
                return true
            }
        }

        return false
    }

    /**
     * Only a positive result is cached. A negative result asks the cache task again on every call,
     * so a later purchase is still noticed. Once true, it stays true for the life of the process.
     */
    private var licensed: Boolean = false
    fun checkLicense(application: Application): Boolean {
        if (licensed) return true
        val ctx = application.applicationContext
        val checkTask = MapApp.getLayerProvider(ctx).createCacheTask(application)

        val purchased = checkTask.isPurchased(ctx)
        if (purchased) {
            licensed = true
        }
        return purchased
    }

    /**
     * Hands the provider's base uri to the cache task if it supports it.
     *
     * @param activity FragmentActivity
     */
    fun requestReview(activity: FragmentActivity) {
        val layerProvider = MapApp.getLayerProvider(activity)
        val cacheTask = layerProvider.createCacheTask(activity.application)
        // Does nothing for cache tasks that are not ImportableTileCacheInfo.
        if (cacheTask is ImportableTileCacheInfo) {
            cacheTask.exportFile(activity, layerProvider.getBaseUri())
        }
    }

    /**
     * Clear the cache for this Application.
     * NOTE: Might run some time!
     *
     * @param ctx The Context.
     */
    fun clearCacheAsync(ctx: Context) {
        if (cacheClearing) return

        cacheClearing = true
        val cacheDir = ctx.cacheDir
        // This new scope is not tied to any lifecycle, so clearing continues after the caller is
        // gone. Only an IOException is caught, but the flag is reset in every case.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                FileUtils.clearDirectory(cacheDir)
            } catch (e: IOException) {
                Logger.i(e)
            } finally {
                cacheClearing = false
            }
        }
    }

    /**
     * @param value the value
     * @param maxZoom the maximum level
     * @return a zoom-level rounded down to a half step
     */
    fun clampHalfStep(value: Float, maxZoom: Int): Float {
        // Rounds down to a half step, then clamps to between 1 and maxZoom. For example, 7.8
        // becomes floor(15.6) / 2 = 7.5, 0.3 becomes 1.0, and 20.2 with maxZoom 18 becomes 18.
        return kotlin.math.min(
            maxZoom.toDouble(),
            kotlin.math.max(1.0, kotlin.math.floor(value * 2.0) / 2.0)
        ).toFloat()
    }

    /**
     * Get the padding in pixels.
     *
     * @param ctx Context
     * @param mapView MapView
     * @param landscape `true` if in landscape mode
     * @return float
     */
    fun getPaddingPx(ctx: Context, mapView: MapView, landscape: Boolean): Float {
        var res = ctx.resources

        val paddingDefault = res.getDimension(DimenIds.paddingDefault)
        // In landscape, the narrow padding is used unless the map width minus the offset is more
        // than three times paddingMinWidth. For example, 1000 − 400 = 600 against 3 × 150 = 450
        // keeps the default padding.
        if (landscape && !res.getBoolean(R.bool.keep_default_padding)) {
            val minWidth = res.getDimension(DimenIds.paddingMinWidth)
            val scrWidth = (mapView as View).width
            val mapWidth = scrWidth - res.getDimension(DimenIds.mapWidthOffset)
            return if (mapWidth > 3 * minWidth) paddingDefault else res.getDimension(DimenIds.paddingNarrow)
        } else {
            return paddingDefault
        }
    }

    /**
     * Get the path to a BackUp-directory on the primary external storage directory.
     *
     * @param ctx the Context
     * @return the 'backup'-path on the primary external storage
     */
    fun getBackupDir(ctx: Context) = getSubDir(ctx, "backup")

    /**
     * Get the path to the 'mapsforge'-directory.
     *
     * @param ctx the Context
     * @return the 'mapsforge'-path on the primary external storage
     */
    fun getMapsforgeDir(ctx: Context) = getSubDir(ctx, "mapsforge")

    /**
     * @return true if the given `packageName` is installed on the system.
     */
    fun isPackageInstalled(ctx: Context, packageName: String): Boolean {
        try {
            // A package that is not found throws NameNotFoundException, which is reported as not
            // installed.
            return ctx.packageManager.getPackageInfo(packageName, 0)?.let {
                true
            } ?: false
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    fun getVersionCode(ctx: Context): Int {
        return try {
            val pInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            // -1 marks a failed lookup.
            pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.i(e)
            -1
        }
    }

    fun getVersionName(ctx: Context): String {
        return try {
            val pInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            // versionName can be null, so the string resource is used then.
            pInfo.versionName ?: ctx.getString(R.string.version_name_fallback)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.i(e)
            ctx.getString(R.string.version_name_fallback)
        }
    }

    fun getWaypointsExtra(intent: Intent): ArrayList<Parcelable>? {
        // Null when the intent has no "wps" extra.
        if (!intent.hasExtra("wps")) return null
        return intent.getParcelableArrayListExtra("wps")
    }

    /**
     * The first folder for maps and data that can be written to: the app's folder on a storage
     * volume, else its internal folder; null when none can.
     */
    fun findCacheRoot(ctx: Context): File? =
        (ctx.getExternalFilesDirs(null).filterNotNull() + ctx.filesDir)
            .firstOrNull { (it.isDirectory || it.mkdirs()) && FileUtils.isWritable(it) }
}
