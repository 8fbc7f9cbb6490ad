/*
 * Tests whether the PROJ library can be used by asking ProjUtilGDAL for its version, and offers a
 * setup dialog when the check has not passed.
 */
package com.miberen.mapapp

import util.ExceptionMessages
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import common.CommonStrings
import java.io.File

/**
 * Checks the availability of the PROJ library via [ProjUtilGDAL].
 */
class ProjectionCheck(ctx: Context) : AbstractCheck(ctx, LayerCheck.CheckResult("PROJ")) {

    /**
     * On success the version string becomes the shown detail. Any exception becomes the Error
     * status, and its description, with a localized error word as fallback, becomes the detail.
     */
    override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
        return try {
            val ctx = activity.applicationContext
            val version = ProjUtilGDAL(ctx).version()
            detailsMsg = LayerCheck.CheckResult(version)
            LayerCheck.Status.Ok
        } catch (e: Exception) {
            detailsMsg = LayerCheck.CheckResult(ExceptionMessages.describe(e, activity.getString(CommonStrings.error)))
            LayerCheck.Status.Error
        }
    }

    /**
     * The dialog gets the cache root path under the "cache_root" key.
     */
    override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
        if (passed) return

        val ft = ctx.supportFragmentManager.beginTransaction()
        val dialog = GdalInitDialog()
        val args = Bundle()
        args.putString("cache_root", cacheRootDir.absolutePath)
        dialog.arguments = args
        dialog.show(ft, "frDlg")
    }
}
