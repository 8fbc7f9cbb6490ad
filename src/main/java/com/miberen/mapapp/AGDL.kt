/*
 * Wraps a native GDAL library through JNI. The companion object loads the shared libraries when
 * the class is first used. Each constructor reads the definitions directory from default shared
 * preferences and exports it to the native side as environment variables before any warp or info
 * call. A WarpConfig collects the target extent, tile size and paths, and warp() checks both paths
 * before forwarding the fields to nativeWarp.
 */
package com.miberen.mapapp

import android.content.Context

import androidx.preference.PreferenceManager

import java.io.File

@Suppress("KotlinJniMissingFunction")
class AGDL(ctx: Context) {

    init {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext)
        // If the preference is missing, construction throws, so the definitions directory has to
        // be stored before an AGDL is created.
        val gdalDefsDir = prefs.getString("gdal_defs_dir", null)
                ?: throw IllegalStateException("GDAL not initialized!")
        val defsDirFile = File(gdalDefsDir)
        // Both GDAL_DATA and PROJ_LIB point at the same directory, each with a trailing slash
        // appended.
        setEnv("GDAL_DATA", defsDirFile.absolutePath + "/")
        setEnv("PROJ_LIB", defsDirFile.absolutePath + "/")
        setEnv("PROJ_DEBUG", "true")

        // The cache sits beside the definitions directory, so defs at /a/gdal/defs gives
        // /a/gdal/wmscache; mkdir creates only that last level.
        val wmsCacheDir = File(defsDirFile.parentFile, "wmscache")
        if (!wmsCacheDir.exists()) {
            wmsCacheDir.mkdir()
        }
        setEnv("GDAL_DEFAULT_WMS_CACHE_PATH", wmsCacheDir.absolutePath)
    }

    class WarpConfig(val inFile: String?) {

        constructor(inFile: File) : this(inFile.absolutePath)

        var tileSize: Int = 256
        var minX: Double = 0.0
        var minY: Double = 0.0
        var maxX: Double = 0.0
        var maxY: Double = 0.0
        var sourceSRS: String? = null
        var outSrs: String? = null
        var outFile: String? = null

        /**
         * Produces a gdalwarp-style command line for logging; the SRS fields are not included.
         */
        override fun toString(): String {
            return "gdalwarp -te $minX $minY $maxX $maxY -ts $tileSize $tileSize $inFile $outFile"
        }

    }

    external fun nativeWarp(inFile: String, outFile: String, teDfMinX: Double, teDfMinY: Double, teDfMaxX: Double,
                            teDfMaxY: Double, tileSize: Int, sourceSRS: String?): Int

    fun warp(wc: WarpConfig): Int {
        // Returns 2 without calling native code when the output or input path is null; other
        // results come from nativeWarp.
        val outfile = wc.outFile ?: return 2
        val inFile = wc.inFile ?: return 2

        LibGdalLog.logInfo("gdalwarp -te ${wc.minX} ${wc.minY} ${wc.maxX} ${wc.maxY} -ts ${wc.tileSize} ${wc.tileSize}")
        return nativeWarp(inFile, outfile, wc.minX, wc.minY, wc.maxX, wc.maxY, wc.tileSize, wc.sourceSRS)
    }

    external fun setEnv(key: String, value: String): Int

    external fun getInfo(inFile: String): String

    external fun getSRSInfo(inFile: String): String

    companion object {

        /**
         * Dependencies load before the wrapper library. A failure is logged instead of thrown, so
         * the class still initializes, but a later external call then fails with
         * UnsatisfiedLinkError.
         */
        init {
            try {
                System.loadLibrary("c++_shared")
                System.loadLibrary("proj")
                System.loadLibrary("gdal")
                System.loadLibrary("agdl")
            } catch (e: Throwable) {
                LibGdalLog.logErr(e)
            }
        }
    }
}
