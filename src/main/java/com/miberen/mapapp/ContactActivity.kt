/*
 * Opens a mail composer through a mailto intent and then closes itself. The subject is the app's
 * contact subject followed by the version name, with the version code in parentheses.
 */
package com.miberen.mapapp

import util.Logger
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

/**
 * Starts the email client with a prefilled subject and finishes immediately.
 *
 */
class ContactActivity : Activity() {

    private val deviceInfo: String
        get() = "${ActivityHelper.getVersionName(this)} (${ActivityHelper.getVersionCode(this)})"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any failure, such as no app handling mailto, is shown as a toast and logged. finish runs
        // in every case, so the activity never stays on screen.
        try {
            val senderIntent = Intent(Intent.ACTION_SENDTO)
            val subject = StringBuilder(getString(R.string.contactSubject)).append(" ").append(deviceInfo).toString()
            val uri = "mailto:support@company.example?subject=$subject"
            senderIntent.data = Uri.parse(uri)
            startActivity(senderIntent)
        } catch (e: Exception) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
            Logger.error(e)
        } finally {
            finish()
        }
    }
}
