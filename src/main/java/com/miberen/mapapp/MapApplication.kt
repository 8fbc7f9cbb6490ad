/*
 * Reacts to app start, theme preference changes and finished downloads. On start it applies the
 * stored theme and starts listening for theme changes if a custom theme is enabled; otherwise it
 * forces light mode. It also registers a local broadcast receiver for download completion and
 * failure. A completed mapsforge download has its URI resolved to a local file, which is then
 * opened in AddLocalRenderedMapActivity.
 */
package com.miberen.mapapp

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.miberen.mapapp.AppLogs
import util.FileUtils
import util.ThemeSettings
import java.io.File

open class MapApplication : Application(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object Companion

    /**
     * If the resolved path points to a file that does not exist, nothing is started and nothing is
     * logged; only a null path is logged.
     */
    private fun openLocalMapFile(ctx: Context, fileUri: Uri) {
        val localFileName = FileUtils.resolveFilePath(ctx, fileUri)
        AppLogs.debug("localFileName: $localFileName")
        if (localFileName != null) {
            val file = File(localFileName)
            if (file.exists()) {
                val qIntent = Intent(ctx, AddLocalRenderedMapActivity::class.java)
                qIntent.putExtra("tc_classname", "com.miberen.mapapp.mapsforge.MapsforgeTileCacheInfo")
                qIntent.putExtra("fpath", file.absolutePath)
                // The context passed in is the application itself, not an activity, so the
                // activity must be started in a new task.
                qIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                ctx.startActivity(qIntent)
            }
        } else {
            AppLogs.error("Unable to get the local path!!!")
        }
    }

    /**
     * Hands a completed mapsforge download over to [AddLocalRenderedMapActivity].
     *
     * @return true if the intent's content type is mapsforge
     */
    protected open fun handleMapsforgeIntent(intent: Intent): Boolean {
        // An intent without extras is reported as not handled.
        val bundle = intent.extras ?: return false
        val dlContentTypeId = bundle.getString("contentTypeId")
        return if (dlContentTypeId == "mapsforge") {
            val fileUri = Uri.parse(bundle.getString("uriString"))
            openLocalMapFile(this, fileUri)
            true
        } else false
    }

    override fun onCreate() {
        super.onCreate()

        // The preference listener is registered only in this branch, so theme changes are followed
        // only while a custom theme is enabled.
        if (ThemeSettings.isCustomTheme(applicationContext)) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            ThemeSettings.applyTheme(prefs)
            prefs.registerOnSharedPreferenceChangeListener(this)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        // Both actions are received, but only completion leads to any work.
        val receiverFilter = IntentFilter()
        receiverFilter.addAction("ADOWNLOAD_COMPLETE")
        receiverFilter.addAction("ADOWNLOAD_FAILED")

        val broadCastManager = LocalBroadcastManager.getInstance(this)
        val receiver = LocalBroadcastReceiver()
        broadCastManager.registerReceiver(receiver, receiverFilter)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Any other key, or a null preferences object, is ignored.
        if (key == "app_theme" && prefs != null) {
            ThemeSettings.applyTheme(prefs)
        }
    }

    override fun onTerminate() {
        // The tile cache is closed before the framework's own teardown runs.
        TileCacheManager.get(applicationContext).close()
        super.onTerminate()
    }

    private inner class LocalBroadcastReceiver : BroadcastReceiver() {
        /**
         * Handles download completion broadcasts; failed downloads are ignored.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        override fun onReceive(context: Context, intent: Intent) {
            // A completed download whose content type is not mapsforge gets no handling.
            when (intent.action) {
                "ADOWNLOAD_COMPLETE" -> {
                    if (handleMapsforgeIntent(intent)) {
                        return
                    }
                }
                "ADOWNLOAD_FAILED" -> {

                }
            }
        }
    }
}
