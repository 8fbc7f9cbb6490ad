package playstore

import android.content.ComponentName
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.miberen.mapapp.BillingRepository

/**
 * Stand-in for the Play Store app (package com.android.vending), which can't be had here. The host
 * (a test, or the start command under Robolectric) installs it on the device from this
 * description: its billing service is present, so AbstractIabManager.isSupported finds the store,
 * but the service does not bind, so Play Billing answers BILLING_UNAVAILABLE and knows no
 * purchase: the app stays unpaid. Only a test's own call to [reportPurchase] makes the store
 * report a purchase.
 */
object PlayStore {
    const val PACKAGE = "com.android.vending"

    const val BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"

    val billingService = ComponentName(PACKAGE, "$PACKAGE.billing.InAppBillingService")

    /**
     * Reports a purchase to the app's billing listener, as Play Billing does after a purchase flow.
     */
    fun reportPurchase(json: String, signature: String) {
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        BillingRepository.getInstance()?.onPurchasesUpdated(ok, listOf(Purchase(json, signature)))
    }
}
