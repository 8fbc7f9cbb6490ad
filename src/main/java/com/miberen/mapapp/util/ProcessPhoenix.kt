package com.miberen.mapapp.util

import android.content.Context

/**
 * Restarts the app's process.
 */
object ProcessPhoenix {

    fun restart(ctx: Context) {
        com.jakewharton.processphoenix.ProcessPhoenix.triggerRebirth(ctx)
    }
}
