package com.miberen.mapapp

import com.miberen.mapapp.AppLogs
import java.util.MissingResourceException
import java.util.ResourceBundle

/**
 * Looks up strings in the resource bundle com.miberen.mapapp.CM.
 */
object CM {

    private var bundle: ResourceBundle? = null

    /**
     * If the bundle cannot be loaded it stays null, and translate then returns each key unchanged.
     */
    init {
        try {
            bundle = ResourceBundle.getBundle("com.miberen.mapapp.CM")
        } catch (e: Exception) {
            AppLogs.i(e)
        }
    }

    /**
     * Returns an empty string for a null key and the key itself when it has no entry.
     */
    fun translate(key: String?): String {
        if (key == null) return ""

        try {
            bundle?.getString(key)?.also {
                return it
            }
        } catch (e: MissingResourceException) {
            // no entry for the key, the key itself is returned
        }

        return key
    }
}
