package com.miberen.mapapp.wizard

import android.app.Activity

/**
 * Permission results that belong to the setup wizard.
 */
object WizardPermissionHelper {

    /**
     * @return Whether [requestCode] is one of the wizard's requests and was handled here. The
     * wizard requests no permissions of its own in this app, so every result goes on to the
     * activity.
     */
    fun handlesRequest(act: Activity, requestCode: Int): Boolean = false
}
