/*
 * Checks whether the GDAL wrapper can be constructed and whether a "defs" folder exists under the
 * cache root. If the check has not passed, it offers a dialog that sets things up. Each failure
 * sets detailsMsg and returns an Error status.
 */
package com.miberen.mapapp

import util.ExceptionMessages
import resources.AppStringRes
import common.CommonStringRes

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import java.io.File

/**
 * System check to run to verify that the GDAL library can be loaded and its resource files are present.
 */
class GDALSystemCheck(ctx: Context) : AbstractCheck(ctx, LayerCheck.CheckResult(ctx.getString(AppStringRes.gdalCheckLabel))) {

    override val needsProVersion = true

    override fun internalRunCheck(activity: FragmentActivity, cacheRootDir: File): LayerCheck.Status {
        try {
            // Constructing AGDL is the load test itself. Any exception it throws is caught below
            // and reported as Error.
            AGDL(activity.applicationContext)
            val gdalDefsDir = File(cacheRootDir, "defs")
            return if (gdalDefsDir.exists()) {
                LayerCheck.Status.Ok
            } else {
                detailsMsg = LayerCheck.CheckResult("Missing resource files")
                LayerCheck.Status.Error
            }
        } catch (e: Exception) {
            val ukwn = activity.getString(CommonStringRes.defaultErrorMessage)
            detailsMsg = LayerCheck.CheckResult(ExceptionMessages.messageOrDefault(e, ukwn))
            return LayerCheck.Status.Error
        }
    }

    /**
     * Does nothing once the check has passed. Otherwise it passes the absolute cache root path to
     * GdalInitDialog under "cache_root".
     */
    override fun startResolveAction(ctx: FragmentActivity, cacheRootDir: File) {
        if (!passed) {
            val ft = ctx.supportFragmentManager.beginTransaction()
            val frag = GdalInitDialog()
            val b = Bundle().apply {
                putString("cache_root", cacheRootDir.absolutePath)
            }
            frag.arguments = b
            frag.show(ft, "frDlg")
        }
    }
}
