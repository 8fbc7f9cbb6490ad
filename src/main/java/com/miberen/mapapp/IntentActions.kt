/*
 * Lists the launcher shortcut actions as constants, with supportedActions for a quick membership
 * check.
 */
package com.miberen.mapapp

/**
 * The intent actions that the launcher hands on to the main map as "as_action" (launcher
 * shortcuts; the manifest lets MapAppStartActivity2 receive them).
 */
object IntentActions {
    const val START_TRACKING = "com.miberen.mapapp.action.START_TRACKING"
    const val SHOW_LOCATION = "com.miberen.mapapp.action.SHOW_LOCATION"

    val supportedActions: Set<String> = setOf(START_TRACKING, SHOW_LOCATION)
}
