/*
 * Opens the store page for the app and then finishes at once, so it never shows a screen of its
 * own. The store URL depends on the default map source. Errors are logged and shown in a short
 * toast.
 */
package com.miberen.mapapp

import com.miberen.mapapp.AppLogs
import util.ExceptionMessages

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

class GoProActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val url = when (MapSourceConfig.getDefaultSource()) {
                MapProvider.AMAZON -> "https://www.amazon.com/gp/mas/dl/android?p="
                else -> "market://details?id="
            }

            var link = applicationContext.packageName
            val freeSuffix = ".free"
            val x = link.indexOf(freeSuffix)
            // Cuts at the first ".free", so "com.miberen.mapapp.free" becomes
            // "com.miberen.mapapp".
            if (x != -1) {
                link = link.substring(0, x)
            }

            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url + link)))
        } catch (e: Exception) {
            AppLogs.logException(e)
            Toast.makeText(this, ExceptionMessages.userMessage(e), Toast.LENGTH_SHORT).show()
        }

        finish()
    }
}
