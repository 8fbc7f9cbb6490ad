/*
 * Stores and reads the consent choice in the app's default shared preferences, and whether its key
 * is present decides if the consent has to be asked.
 */
package com.miberen.mapapp

import android.app.Activity
import android.content.Context
import androidx.preference.PreferenceManager

/**
 * The user's consent to the map provider's terms and the ads choice, kept in the default
 * preferences. No consent server is asked: a check answers from what is stored.
 */
class ConsentHelper(ctx: Context) {

    /**
     * The outcome of a check: a message to log, if any, and whether the consent must be asked again.
     */
    class CheckResult(val message: String?, val restartRequired: Boolean)

    /**
     * Built from the application context, so the helper keeps no Activity.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext)

    /** The choice for personalized ads; storing it also records that the consent was given. */
    var personalizedAds: Boolean
        get() = prefs.getBoolean(KEY_PERSONALIZED, false)
        set(value) = prefs.edit().putBoolean(KEY_PERSONALIZED, value).apply()

    /**
     * True while no consent choice is stored.
     */
    fun needsUpdate(): Boolean = !prefs.contains(KEY_PERSONALIZED)

    /**
     * Reports the stored state to [callback] at once: the consent is asked again while none is
     * stored.
     */
    fun checkLicense(act: Activity, callback: (CheckResult) -> Unit) {
        // Runs synchronously on the caller's thread, and the message is always null here.
        callback(CheckResult(null, needsUpdate()))
    }

    companion object {
        /**
         * Storing either true or false creates this key, so any stored answer ends needsUpdate.
         */
        private const val KEY_PERSONALIZED = "consent.personalized_ads"
    }
}
