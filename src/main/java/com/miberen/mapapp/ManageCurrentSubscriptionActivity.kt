/*
 * Sends the user to the store's subscription page, using the cache task's title as the sku, or
 * shows an error toast, then closes at once without a layout of its own.
 */
package com.miberen.mapapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import res.StringRes

class ManageCurrentSubscriptionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val layerProvider = MapApp.getLayerProvider(this)
        val cacheTask = layerProvider.createCacheTask(application)
        val subUrl = cacheTask.title

        // The link is built only for the GOOGLE default source with a non-null title; every other
        // case shows the toast.
        if (MapSourceConfig.defaultSource == MapProvider.GOOGLE && subUrl != null) {
            val packageName = packageName

            val payload =
                "https://play.google.com/store/account/subscriptions?sku=" + subUrl + "&package=" + packageName

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(payload)
            startActivity(intent)
        }
        else {
            Toast.makeText(this, StringRes.errorTitle, Toast.LENGTH_SHORT).show()
        }

        finish()
    }
}
