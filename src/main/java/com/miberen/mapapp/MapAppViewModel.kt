/*
 * Runs the app's startup sequence and exposes its progress to the UI through LiveData. The
 * constructor counts app starts and seeds preference defaults; startup() then does the storage
 * checks, tile-source setup, scale detection and service start on the IO dispatcher. Each step
 * number goes to progress on the main thread, and the final CacheStatus is written to status once
 * the IO block returns. The shared preferences, the layer provider and mapLayerId are shared
 * between the constructor and startup().
 */
package com.miberen.mapapp

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import overlay.GotoOverlay
import com.miberen.mapapp.AppLogs
import util.ExceptionMessages
import util.FileUtils
import util.PrefsDefaults
import kotlin.math.max

class MapAppViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Startup only produces Ok, WarningLowMemory, ErrorCacheDirNotWritable and Error; AboutToStart
     * is the value status holds until startup() finishes.
     */
    enum class CacheStatus {
        Ok,
        WarningLowMemory,
        ErrorCacheDirNotWritable,
        AboutToStart,
        Error
    }

    /**
     * Step numbers 1, 3, 4, 5, 7 and 9 are set in order by startup(); 9 is only reached when no
     * step throws.
     */
    val progress = MutableLiveData<Int>(0)

    /**
     * Holds the startup text from step 1, or the exception text if a step fails.
     */
    val message = MutableLiveData<String>("")

    val status = MutableLiveData<CacheStatus>(CacheStatus.AboutToStart)

    var ready = false

    var rateChecked = false

    /** Set by the launcher from the intent's "recovery_mode". */
    var isRecoveryMode = false

    /** True while the licence is not yet accepted: the first start. */
    var isFirstStart = false

    /**
     * Read from "map.layer.id" during startup; a missing key (-1) is clamped to 0.
     */
    private var mapLayerId = 0L

    private val layerProvider: MapLayerProvider = MapApp.getInstance(app.applicationContext)

    private val prefs = PreferenceManager.getDefaultSharedPreferences(app.applicationContext)

    init {
        // application start counter
        var lc = prefs.getInt("app_sc", 0)
        // Pre-increment stores the new count, so the first start writes 1; apply() writes
        // asynchronously.
        prefs.edit().putInt("app_sc", ++lc).apply()

        val ctx = app.applicationContext


        // With readAgain false, the XML defaults are applied only if they have not been applied
        // before.
        PreferenceManager.setDefaultValues(ctx, R.xml.prefs_map, false)
        PrefsDefaults.apply {
            setBooleanDefault(ctx, R.string.pk_gotooverlay_active, false)
            setBooleanDefault(ctx, R.string.pk_hillshading_active, false)
            setBooleanDefault(ctx, R.string.pk_hillshadingdialog_settings, false)
            setBooleanDefault(ctx, R.string.pk_slopeoverlay_active, false)
            setBooleanDefault(ctx, R.string.pk_slopeoverlay_settings, false)
            setBooleanDefault(ctx, R.string.pk_tracking_active, false)
            setBooleanDefault(ctx, R.string.pk_map_measure_enabled, false)
            setBooleanDefault(ctx, R.string.pk_persisted_views_active, false)
            setBooleanDefault(ctx, R.string.pk_persisted_views_select_dialog, false)
            setBooleanDefault(ctx, R.string.pk_content_active, false)
            setBooleanDefault(ctx, R.string.pk_map_centred, false)
        }
        // Runs after the flag defaults above, with the same preferences and the same false flag.
        MapStylePrefs.get(ctx).setDefaults(ctx, prefs, false)
    }

    // currently does nothing, called between the startup steps
    private suspend fun prepare() {
    }

    /**
     * LiveData.value may only be set on the main thread, and this is called from the IO block, so
     * it switches context first.
     */
    private suspend fun updateProgress(value: Int) {
        withContext(Dispatchers.Main) {
            progress.value = value
            val ctx = getApplication<Application>().applicationContext
            if (value == 1) {
                message.value = ctx.getString(shared.R.string.startup_message)
            }
        }
    }

    /**
     * The coroutine starts on Main, does all the steps on IO, and returns to Main to assign
     * status.
     */
    fun startup() {
        CoroutineScope(Dispatchers.Main).launch {
            val status = withContext(Dispatchers.IO) {
                var cacheStatus = CacheStatus.Ok
                try {
                    updateProgress(1)

                    /* check the storage for errors */
                    updateProgress(3)
                    prepare()

                    val ctx = getApplication<Application>().applicationContext
                    val rootDir = ActivityHelper.getRootDir(ctx)
                    if (!FileUtils.isWritable(rootDir)) {
                        // Returns early, so the free-space check, tile sources and later steps are
                        // skipped for a non-writable root.
                        return@withContext CacheStatus.ErrorCacheDirNotWritable
                    }

                    /* Check, if we have enough free space */
                    if (rootDir.exists() && FileUtils.freeSpace(rootDir) < 1048576L) {
                        cacheStatus = CacheStatus.WarningLowMemory
                    }

                    /* initialize tile sources */
                    val opts = layerProvider.getStorageInitializers(getApplication())
                    // A null or empty initializer list skips this step.
                    if (opts != null && opts.isNotEmpty()) {
                        opts.forEach {
                            it.initialize(ctx, rootDir)
                        }
                    }

                    // on the very first startup derive the map scale from the density of this device
                    if (!prefs.getBoolean("bs.inited", false)) {
                        // If the density is undefined, "bs.inited" stays false, so the check runs
                        // again on the next start.
                        val dpi = ctx.resources.configuration.densityDpi
                        if (dpi != Configuration.DENSITY_DPI_UNDEFINED) {
                            // For example, 480 dpi gives 480/160 = 3.0 before clampHalfStep is
                            // applied.
                            val approxScale: Float = ActivityHelper.clampHalfStep(dpi / 160f, 2)

                            with(prefs.edit()) {
                                putFloat("map.scale", approxScale)
                                putBoolean("bs.inited", true)
                                apply()
                            }
                        }
                    }

                    prepare()

                    updateProgress(4)

                    mapLayerId = max(0L, prefs.getLong("map.layer.id", -1L))
                    GotoOverlay.shared.init(ctx)

                    updateProgress(5)
                    layerProvider.getDataSource(ctx)
                    prepare()

                    updateProgress(7)
                    ctx.startService(Intent(ctx, TrackingService::class.java))
                    prepare()

                    updateProgress(9)
                } catch (e: Exception) {
                    // Any exception skips the remaining steps; postValue is used because this runs
                    // off the main thread.
                    AppLogs.i(e)
                    // A failed step is not reported as Ok; the status line tells why.
                    message.postValue(ExceptionMessages.message(e))
                    cacheStatus = CacheStatus.Error
                }
                cacheStatus
            }

            // Runs on Main after the IO block, so observers see the final status only after all
            // steps end.
            this@MapAppViewModel.status.value = status
        }
    }
}
