/*
 * Runs app startup before the main screen: it applies the theme, shows a license fragment on the
 * first launch, starts the view model's startup and reacts to the status it posts. The usual path
 * runs from onStopped storing license acceptance, to the cache-root dialog, to folderSelected
 * storing the root and calling viewModel.startup. An Ok status then leads to runBillingSetup and
 * finally to launchMainActivity, which forwards intent data and finishes. Returning users start
 * directly at viewModel.startup. Dialogs carry an action code (1, 2, 3, 5 or 17), and the button
 * callbacks below switch on it to finish, continue setup, open root selection or request storage
 * permission.
 */
package com.miberen.mapapp

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.miberen.mapapp.ui.UiFeatures
import dialogs.CacheDirErrorDialogFragment
import dialogs.CacheRootDialogFragment
import dialogs.MessageDialogFragment
import geo.GeoPoint
import java.io.File
import res.StringRes
import res.StyleRes
import com.miberen.mapapp.DialogHelper
import util.Logger
import util.ThemeSettings

class MapAppStartActivity2 : FragmentActivity(), MessageDialogFragment.Listener, MapListener,
    CacheRootDialogFragment.Listener,
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The view model store holds this, so isFirstStart, isRecoveryMode and the startup state
     * outlive configuration changes.
     */
    private val viewModel by viewModels<MapAppViewModel>()

    private lateinit var prgBar: ProgressBar

    private lateinit var prgStatusTV: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        val prefs = getPrefs()
        // Night mode is settled before super.onCreate and setContentView, so the first inflated
        // layout already uses it.
        if (!ThemeSettings.isCustomTheme(this))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        else
            ThemeSettings.applyTheme(prefs)

        super.onCreate(savedInstanceState)
        Logger.init(applicationContext)
        // Counted only on a fresh start, so recreating the activity, for example on rotation, does
        // not count as another launch.
        if (savedInstanceState == null) I.LicensePrefs.getInstance(this).countLaunch()

        viewModel.isRecoveryMode = intent.getBooleanExtra("recovery_mode", false)

        setContentView(LayoutIds.q2)

        if (UiFeatures.isEdgeToEdge()) {
            val root = findViewById<ViewGroup>(android.R.id.content)
            UiFeatures.applyEdgeToEdge(root)
        }

        // The bar runs from 0 to 10 and starts at 1 until the view model posts progress.
        prgBar = findViewById<ProgressBar>(ViewIds.viewIdI4).apply {
            max = 10
            progress = 1
        }
        prgStatusTV = findViewById(ViewIds.viewIdLowerJ9)

        // The observers are bound to this activity's lifecycle and registered again on every
        // onCreate. LiveData hands a new observer its latest value, so after recreation the
        // current status reaches handleStartupState again.
        viewModel.progress.observe(this) { progress -> prgBar.progress = progress }
        viewModel.message.observe(this) { status -> prgStatusTV.text = status }
        // Every status value must be non-null, or the !! throws.
        viewModel.status.observe(this) { status -> handleStartupState(status!!) }

        // Startup is kicked off only on a fresh start; after recreation the view model and
        // fragment manager already hold the state.
        if (savedInstanceState == null) {
            // A missing lic.accepted preference counts as not accepted, so this is true on the
            // very first launch.
            viewModel.isFirstStart = !prefs.getBoolean("lic.accepted", false)
            if (viewModel.isFirstStart) {
                val fm = supportFragmentManager

                val licFrag = LicenseFragment()
                val hasGdpr = resources.getBoolean(ColorIds.colorIdD)
                if (hasGdpr) {
                    val appContext = applicationContext
                    // Only when createStorage returns non-null does the license fragment get the
                    // euAdsConsentTab argument; the return then skips the plain add below.
                    // Otherwise the code falls through to that add.
                    MapApp.getLayerProvider(appContext).createStorage(appContext)?.let {
                        val args = Bundle()
                        args.putBoolean("euAdsConsentTab", true)
                        licFrag.arguments = args
                        fm.beginTransaction().add(ViewIds.viewIdW4, licFrag, "lic").commitAllowingStateLoss()
                        return
                    }
                }

                fm.beginTransaction().add(ViewIds.viewIdW4, licFrag, "lic").commit()
            } else {
                // Users who already accepted the license go straight to the view model's startup.
                viewModel.startup()
            }
        }
    }

    private fun getPrefs(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * Only three statuses lead anywhere; any other value is ignored and the screen waits for the
     * next status.
     */
    private fun handleStartupState(result: MapAppViewModel.CacheStatus) {
        when (result) {
            // Action 1: the positive button finishes, and the negative one continues to
            // runBillingSetup.
            MapAppViewModel.CacheStatus.WarningLowMemory -> {
                val msgDlg = MessageDialogFragment()
                val args = Bundle()
                args.putString("title", getString(ResourceIdsSecondary.lowMemoryTitle))
                args.putString("msg", getString(ResourceIdsSecondary.lowMemoryMsg))
                args.putString("bt.pos.txt", getString(ResourceIdsSecondary.G1))
                args.putString("bt.neg.txt", getString(StringRes.continueText))
                args.putInt("action", 1)
                msgDlg.arguments = args
                DialogHelper.show(supportFragmentManager, msgDlg, true)
            }
            MapAppViewModel.CacheStatus.ErrorCacheDirNotWritable -> {
                // The error dialog appears only if findCacheRoot finds a root; with none, this
                // status leaves the screen as it is. Action 3 opens root selection on positive and
                // continues setup on negative.
                if (ActivityHelper.findCacheRoot(this) != null) {
                    val errDlg: Fragment = CacheDirErrorDialogFragment()
                    val args = Bundle()
                    args.putInt("action", 3)
                    args.putString("bt.neg.txt", getString(StringRes.continueText))
                    args.putString("bt.pos.txt", getString(ResourceIdsSecondary.chooseFolder))
                    errDlg.arguments = args
                    supportFragmentManager.beginTransaction().add(errDlg, "dialog").commitAllowingStateLoss()
                }
            }
            MapAppViewModel.CacheStatus.Ok -> runBillingSetup()
            else -> {}
        }
    }

    private fun showCacheRootDialog() {
        val df = CacheRootDialogFragment().apply {
            setStyle(DialogFragment.STYLE_NORMAL, StyleRes.cacheRootDialog)
        }
        // The dlg.cache_root tag lets onRequestPermissionsResult find this dialog again.
        df.show(supportFragmentManager, "dlg.cache_root")
    }

    private fun openCacheRootSelection() {
        val intent = Intent(this, CacheRootSelectionActivity::class.java)
        startActivity(intent)
        // The start activity finishes so that the selection screen replaces it.
        finish()
    }

    /**
     * Checks that the cache task is supported, then waits for its asynchronous init. Any failure
     * ends in an action-5 dialog, and success launches the main activity.
     */
    private fun runBillingSetup() {
        val layerProvider = MapApp.getLayerProvider(this)
        val cacheTask = layerProvider.createCacheTask(application)

        if (cacheTask.isSupported(this)) {
            cacheTask.init(application, object : FeatureModule.ResultCallback {
                override fun onResult(initResult: FeatureModule.FeatureResult) {
                    // The result can arrive after the activity has started finishing; returning
                    // here keeps it from showing dialogs or starting activities.
                    if (isFinishing)
                        return

                    Logger.logMessage("IAB setup finished with state $initResult")
                    if (initResult.state == FeatureModule.FeatureResult.ResultState.ERROR) {
                        val msgDlg = MessageDialogFragment().apply {
                            arguments = Bundle().apply {
                                putString(
                                    "title",
                                    this@MapAppStartActivity2.getString(StringRes.errorTitle)
                                )
                                putString("msg", initResult.value)
                                putString("bt.pos.txt", this@MapAppStartActivity2.getString(
                                    ResourceIdsSecondary.G1
                                )
                                )
                                putString(
                                    "bt.neg.txt",
                                    this@MapAppStartActivity2.getString(StringRes.continueText)
                                )
                                putInt("action", 5)
                            }
                        }
                        DialogHelper.show(supportFragmentManager, msgDlg, true)
                    } else {
                        launchMainActivity()
                    }
                }
            })
        } else {
            // The unsupported case hides the negative button, so the only button offered is the
            // positive one, which finishes through action 5.
            val msgDlg = MessageDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("title", this@MapAppStartActivity2.getString(StringRes.errorTitle))
                    putString("msg", this@MapAppStartActivity2.getString(ResourceIdsSecondary.f2))
                    putString("bt.pos.txt", this@MapAppStartActivity2.getString(
                        ResourceIdsSecondary.G1
                    ))
                    putBoolean("dlg_cnc", false)
                    putBoolean("bt.neg.visible", false)
                    putInt("action", 5)
                }
            }
            DialogHelper.show(supportFragmentManager, msgDlg, true)
        }
    }

    private fun launchMainActivity() {
        // The force flag is cleared first and set again only in recovery mode.
        ActivityHelper.setForceFlag(false)
        val clsMain: Class<*> = MapApp.getLayerProvider(this).getMainActivityClass()

        val intent = Intent(this, clsMain)
        if (viewModel.isFirstStart) {
            intent.putExtra("frst.strt", true)
        }

        if (viewModel.isRecoveryMode) {
            ActivityHelper.setForceFlag(true)
            intent.putExtra("recovery_mode", true)
        }

        // A supported intent action takes priority; intent data is examined only when the action
        // is null or unsupported.
        val action = this.intent.action
        if (action != null && IntentActions.supportedActions.contains(action)) {
            intent.putExtra("as_action", action)
        } else {
            val data = this.intent.data
            if (data != null) {
                // check if data is geo URI
                if (data.scheme.equals("geo")) {
                    val geoData = data.toString()
                    Logger.logMessage("intent geo: $geoData")
                    if (geoData.length > 4) {
                        val gdAsStr = geoData.substring(4)
                        val gdParts = gdAsStr.split(',')
                        if (gdParts.size >= 2) {
                            try {
                                val lat = gdParts[0].toDouble()
                                val lon = gdParts[1].toDouble()
                                intent.putExtra("map_start_location", GeoPoint(lat, lon))
                            } catch (e: Exception) {
                                Logger.logException(e)
                            }
                        }
                    }
                } else {
                    val authority = data.host
                    // A non-geo URI counts as a deep link only if its host ends with
                    // mapvendor.example and its path contains gopro.
                    if (authority != null && authority.endsWith("mapvendor.example")) {
                        val path = data.path
                        if (path != null && path.contains("gopro")) {
                            Logger.logMessage("Go Pro Deep Link")
                            intent.putExtra("dl_go_pro", "gopro")
                        }
                    }
                }
            }

        }

        // Finishing after the start removes this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
        finish()
    }

    /**
     * Startup ends here; the activity finishes.
     */
    override fun onStarted() {
        finish()
    }

    override fun onStopped() {
        // store flag that user already has accepted the terms ...
        val edit = getPrefs().edit()
        edit.putBoolean("lic.accepted", true)
        edit.apply()

        // ... and than from this point on show the next dialog
        showCacheRootDialog()
    }

    /**
     * The user has selected a folder, so store its path in the settings and start the setup.
     */
    override fun folderSelected(cacheRoot: File) {
        // After the root is saved, startup runs again, and its next status drives the following
        // step.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val edit = prefs.edit()
        edit.putString("sdcard.cache.root", cacheRoot.absolutePath)
        edit.putBoolean("cache_selected_from_list", true)
        edit.apply()

        viewModel.startup()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A denied or interrupted (empty) result finishes the activity whatever the request code.
        // Only request 17 resumes the root selection.
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
            finish()
        } else if (requestCode == 17) {
            // If the dialog is no longer present, nothing resumes.
            val rootFrag =
                supportFragmentManager.findFragmentByTag("dlg.cache_root") as CacheRootDialogFragment?
            rootFrag?.startRootSelection()
        }
    }

    override fun onPositiveButtonClicked(actionCode: Int, returnData: Intent?) {
        // Actions 1 and 5 finish, 2 and 3 open the root selection screen, and 17 asks for write
        // storage permission; other codes do nothing.
        if (actionCode == 1) {
            finish()
        } else if (actionCode == 2 || actionCode == 3) {
            openCacheRootSelection()
        } else if (actionCode == 5) {
            finish()
        } else if (actionCode == 17) {
            // the action code doubles as the permission request code
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), actionCode
            )
        }
    }

    override fun onDialogCancelled(actionCode: Int) {
        // Only cancelling an action-5 dialog ends the activity; other cancels leave it waiting.
        if (actionCode == 5) {
            finish()
        }
    }

    /**
     * Neutral buttons trigger no action here.
     */
    override fun onNeutralButtonClicked(actionCode: Int) {

    }

    override fun onNegativeButtonClicked(actionCode: Int, returnData: Intent?) {
        // The negative button of any dialog with action 1, 2, 3 or 5 continues with
        // runBillingSetup.
        if (actionCode == 1 || actionCode == 2 || actionCode == 3 || actionCode == 5) {
            runBillingSetup()
        }
    }
}
