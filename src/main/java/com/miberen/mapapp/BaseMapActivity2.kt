/*
 * Extends the map activity base with three behaviours: results for one request code are ignored, a
 * license check against the layer provider may run while the main layout is set up, and the switch
 * to the pro state is handled once. setupMainLayout wires both the license flow and a pro-status
 * observer. When that observer sees the changed flag true while settings report pro, the drawer is
 * closed, the current route is detached and reattached, and the scale bar is repositioned. A
 * second later all dialogs are dismissed and a thank-you toast is shown.
 */
package com.miberen.mapapp

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.Toast
import ui.ProStateHandler
import util.DialogUtils
import util.Logger

/**
 * Extended base class for a map activity.
 *
 */
abstract class BaseMapActivity2 : BaseMapActivity(), ProStateHandler.ProStateListener {

    /**
     * Results for request code 4568747 are dropped here; every other code goes on to the parent
     * handler.
     */
    public override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            4568747 -> {
                /* do nothing */
            }
            else -> super.onActivityResult2(requestCode, resultCode, data)
        }
    }

    override fun setupMainLayout(main: RelativeLayout) {
        /* if needed we'll check the licenses granted by the map provider */
        if (settings.needsLicenseCheck()) {
            val provider = MapApp.getLayerProvider(this)
            val licenseStorage = provider.createStorage(this)
            if (licenseStorage != null) {
                if (licenseStorage.needsUpdate()) {
                    // The check reports through this callback. The provider is told first, any
                    // message is logged, and handleLicense runs only when the result asks for a
                    // restart.
                    licenseStorage.checkLicense(this) { result: ConsentHelper.CheckResult ->
                        provider.onConsentChecked(this, result)
                        result.message?.let {
                            Logger.error(it)
                        }
                        if (result.restartRequired) {
                            handleLicense(licenseStorage)
                        }
                    }
                } else {
                    // Storage that needs no update skips the check and goes straight to
                    // handleLicense.
                    handleLicense(licenseStorage)
                }
            }
        }
        // The observer is registered only for users who are not pro yet, so an activity started in
        // the pro state never runs handleProVersionBought.
        if (!settings.isPro) {
            val proStatus = settings.proStatusChanged
            proStatus.observe(this) { changed: Boolean ->
                if (changed && settings.isPro) {
                    handleProVersionBought()
                    // Resetting the flag means a later emission does not repeat the work, because
                    // the observer ignores false values.
                    settings.proStatusChanged.value = false
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun handleProVersionBought() {
        Logger.debug("handleProVersionBought")
        runOnUiThread {
            /* close the drawer */
            val drawerFragment = navigationDrawerFragment
            drawerFragment?.closeDrawer()

            // Detaching and reattaching the route hands it to this activity again so it is redrawn
            // for the new state.
            currentRoute?.detach(this)
            currentRoute?.attach(this)

            /* re-layout the scale-bar */
            updateScalebarPosition()
        }
        // The one-second delay, posted on rootView, lets the dialog dismissal and toast come after
        // the UI updates queued above.
        rootView.postDelayed({
            DialogUtils.dismissAll(this)
            Toast.makeText(this, R.string.gl_thx_for_buying_v, Toast.LENGTH_LONG).show()
        }, 1000L)
    }
}
