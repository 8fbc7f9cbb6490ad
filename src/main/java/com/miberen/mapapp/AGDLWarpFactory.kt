/*
 * Keeps one native warp instance per Java thread id, so each thread warps through its own native
 * state. Construction reads the definitions directory from preferences, prepares the WMS cache
 * directory and passes all three paths to initGDAL. The companion object extends LazyValue with
 * this constructor and loads the native libraries. getWarp returns a thread's cached instance or
 * creates one, WarpInstance.warp calls the external warp with its pointer through warpWithConfig,
 * and releaseWarp frees the native instance and removes it from the map.
 */
package com.miberen.mapapp

import android.content.Context

import androidx.preference.PreferenceManager

import java.io.File

/**
 * Maintains GDAL warp instances, one per java thread id.
 */
@Suppress("KotlinJniMissingFunction")
class AGDLWarpFactory(ctx: Context) {

    /**
     * Represents a native warp instance used by a single java thread.
     */
    class WarpInstance(private val warpFactory: AGDLWarpFactory, val instancePtr: Long, val javaThreadId: Long) {

        /**
         * Input file, source SRS and tile size were fixed when the native instance was created;
         * only the output path and extent are taken from this config.
         */
        fun warp(warpConfig: AGDL.WarpConfig): Int {
            return warpFactory.warpWithConfig(instancePtr, warpConfig)
        }

        override fun toString(): String {
            return StringBuffer().apply {
                append("warpFactory: ").append(warpFactory).append("\n")
                append("instancePrt: ").append(instancePtr).append("\n")
                append("javaThreadId: ").append(javaThreadId)
            }.toString()
        }
    }

    /**
     * Keyed by the caller-supplied Java thread id and touched only inside the synchronized
     * getWarp, createWarp and releaseWarp.
     */
    private val warpsByThread: HashMap<Long, WarpInstance>

    init {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val gdalDefsDir = prefs.getString("gdal_defs_dir", null)
                ?: throw IllegalStateException("GDAL not initialized!")
        val defsDirFile = File(gdalDefsDir)

        val wmsCacheDir = File(defsDirFile.parentFile, "wmscache")
        if (!wmsCacheDir.exists()) {
            wmsCacheDir.mkdir()
        }

        // GDAL data and PROJ data both receive the definitions directory with a trailing slash.
        initGDAL(defsDirFile.absolutePath + "/", defsDirFile.absolutePath + "/", wmsCacheDir.absolutePath)

        warpsByThread = HashMap()
    }

    /**
     * Called only from getWarp while the factory lock is already held, after the lookup has found
     * no entry for this thread.
     */
    @Synchronized
    private fun createWarp(jThreadId: Long, inFile: String, sourceSRS: String?, tileSize: Int): WarpInstance {
        val nativeInstancePtr = newWarpInstance(inFile, sourceSRS, tileSize)
        val warp = WarpInstance(this, nativeInstancePtr, jThreadId)
        warpsByThread.put(jThreadId, warp)
        return warp
    }

    private external fun initGDAL(gdalDataDir: String, proj4DataDir: String, wmsCacheDir: String)

    private external fun newWarpInstance(inFile: String, sourceSRS: String?, tileSize: Int): Long

    external fun releaseWarpInstance(instancePtr: Long)

    external fun warp(instancePtr: Long, outFile: String, teDfMinX: Double, teDfMinY: Double, teDfMaxX: Double, teDfMaxY: Double): Int

    /**
     * Returns the WarpInstance for the given java thread id if a WarpInstance was created for that
     * thread already or creates a new one.
     */
    @Synchronized
    fun getWarp(jThreadId: Long, inFile: String, sourceSRS: String?, tileSize: Int): WarpInstance {
        // For a thread that already has an instance, the inFile, sourceSRS and tileSize arguments
        // are ignored and the values from the first call stay in effect.
        return warpsByThread[jThreadId] ?: createWarp(jThreadId, inFile, sourceSRS, tileSize)
    }

    @Synchronized
    fun releaseWarp(agdlWarp: WarpInstance) {
        // After this call the WarpInstance's pointer is no longer valid. A later getWarp for the
        // same thread id creates a fresh native instance.
        releaseWarpInstance(agdlWarp.instancePtr)
        warpsByThread.remove(agdlWarp.javaThreadId)
    }

    /**
     * Not synchronized. A config without an output file throws NullPointerException here, whereas
     * AGDL.warp returns 2.
     */
    fun warpWithConfig(instancePtr: Long, warpConfig: AGDL.WarpConfig): Int {
        return warp(instancePtr, warpConfig.outFile!!, warpConfig.minX, warpConfig.minY, warpConfig.maxX, warpConfig.maxY)
    }

    external fun getSourceInfo(inFile: String): String

    companion object : LazyValue<AGDLWarpFactory, Context>(::AGDLWarpFactory) {
        /**
         * Each nextId() call returns the current value and then increments it, so the calls yield
         * 0, 1, 2 and so on.
         */
        private var nextId: Long = 0L

        /**
         * Dependencies load before agdlwarp. Failures are only logged, so later external calls
         * would fail with UnsatisfiedLinkError.
         */
        init {
            try {
                System.loadLibrary("c++_shared")
                System.loadLibrary("proj")
                System.loadLibrary("gdal")
                System.loadLibrary("agdlwarp")
            } catch (e: Throwable) {
                LibGdalLog.logErr(e)
            }
        }

        fun nextId(): Long = nextId++
    }

}
