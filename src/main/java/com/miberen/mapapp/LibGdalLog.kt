package com.miberen.mapapp

import android.util.Log

/**
 * Convenience wrapper for logging actions for the [com.miberen.libgdal] package.
 */
object LibGdalLog {
    /**
     * t.message may be null; the stack trace is still logged.
     */
    fun logErr(t: Throwable, logTag: String = "com.miberen.libgdal") {
        Log.e(logTag, t.message, t)
    }

    fun logInfo(msg: String?, logTag: String = "com.miberen.libgdal") {
        // Null messages are skipped and not logged.
        if (msg == null) {
            return
        }

        Log.i(logTag, msg)
    }
}
