/*
 * Writes to android.util.Log under one tag, "MapApp" until init replaces it with the package name.
 * Most names are aliases, and every exception variant but i ends in e, at error level.
 */
package util

import android.content.Context
import android.util.Log

/**
 * The app's logger: messages and exceptions go to the Android log under one tag.
 */
object Logger {

    private var tag = "MapApp"

    /**
     * Uses the application's package name as the log tag.
     */
    fun init(ctx: Context) {
        tag = ctx.packageName
    }

    fun d(msg: String, subTag: String? = null) {
        // A sub-tag replaces the tag for this one message.
        Log.d(subTag ?: tag, msg)
    }

    fun debug(msg: String?) {
        // A null message is logged as the text "null".
        Log.d(tag, msg ?: "null")
    }

    fun log(msg: String) {
        Log.i(tag, msg)
    }

    fun logMessage(msg: String) = log(msg)

    fun logI(msg: String) = log(msg)

    fun i(t: Throwable) {
        // Info level, used for expected failures such as those HttpClient logs.
        Log.i(tag, t.message, t)
    }

    fun e(t: Throwable) {
        Log.e(tag, t.message, t)
    }

    fun error(t: Throwable) = e(t)

    fun error(msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    fun logE(t: Throwable) = e(t)

    fun logError(t: Throwable) = e(t)

    fun logException(t: Throwable) = e(t)
}

/**
 * Logs the exception.
 */
fun Throwable.log() = Logger.e(this)

/** Logs this exception with its stack trace. */
fun Throwable.logException() = Logger.logException(this)
