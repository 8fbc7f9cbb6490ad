package playstore

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.internal.play_billing.zzan
import com.miberen.mapapp.BillingRepository
import org.json.JSONObject
import java.lang.reflect.Proxy

/**
 * Stand-in for the Play Store app (package com.android.vending), which can't be had here. The host
 * (a test, or the start command under Robolectric) installs it on the device from this
 * description: its billing service is present, so AbstractIabManager.isSupported finds the store,
 * but the service does not bind, so Play Billing answers BILLING_UNAVAILABLE and knows no
 * purchase: the app stays unpaid. Only a test's own calls change that: [reportPurchase] makes the
 * store report a purchase, [listProducts] makes it offer products, and then the host binds
 * [service]: the store knows no purchase, lists the offered products that a query names and
 * answers a purchase flow with a buy intent for a listed product.
 */
object PlayStore {
    const val PACKAGE = "com.android.vending"

    const val BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"

    /** The action of the buy intent; its extra "productId" names the product. */
    const val BUY_ACTION = "$PACKAGE.billing.PURCHASE"

    val billingService = ComponentName(PACKAGE, "$PACKAGE.billing.InAppBillingService")

    private val catalog = ArrayList<JSONObject>()

    /** True once a test's call made the store offer products: the host then binds [service]. */
    val offersProducts: Boolean
        get() = catalog.isNotEmpty()

    /**
     * Reports a purchase to the app's billing listener, as Play Billing does after a purchase flow.
     */
    fun reportPurchase(json: String, signature: String) {
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        BillingRepository.getInstance()?.onPurchasesUpdated(ok, listOf(Purchase(json, signature)))
    }

    /**
     * The store offers these products (Play Billing's product JSON: productId, type, name and the
     * offer details); no argument: none, as before.
     */
    fun listProducts(vararg json: String) {
        catalog.clear()
        json.mapTo(catalog) { JSONObject(it) }
    }

    /**
     * The billing service's binder, as the host hands it to the app that binds the service. Play
     * Billing 7.1.1 takes it through its service interface (zzan): zzy and zzc are the "billing
     * supported" checks, zzi and zzj the purchase queries, zzl the product query and zzg the buy
     * intent; anything else is not supported.
     */
    fun service(ctx: Context): IBinder = object : Binder() {
        val billing = Proxy.newProxyInstance(zzan::class.java.classLoader, arrayOf(zzan::class.java)) { _, m, a ->
            when (m.name) {
                "asBinder" -> this
                "zzy", "zzc" -> BillingClient.BillingResponseCode.OK
                "zzi", "zzj" -> answer(BillingClient.BillingResponseCode.OK).apply {
                    // The purchase queries always answer empty lists, even after reportPurchase,
                    // unlike the store, which lists the account's purchases.
                    for (k in listOf("INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST")) {
                        putStringArrayList(k, ArrayList())
                    }
                }
                "zzl" -> answer(BillingClient.BillingResponseCode.OK).apply {
                    val ids = (a[3] as Bundle).getStringArrayList("ITEM_ID_LIST").orEmpty()
                    val found = catalog.filter { it.optString("productId") in ids && it.optString("type") == a[2] }
                    putStringArrayList("DETAILS_LIST", ArrayList(found.map { it.toString() }))
                }
                "zzg" -> if (catalog.none { it.optString("productId") == a[2] }) {
                    answer(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                } else {
                    val buy = Intent(BUY_ACTION).setPackage(PACKAGE).putExtra("productId", a[2] as String)
                    answer(BillingClient.BillingResponseCode.OK).apply {
                        putParcelable("BUY_INTENT", PendingIntent.getActivity(ctx, 0, buy, PendingIntent.FLAG_IMMUTABLE))
                    }
                }
                else -> if (m.returnType == Bundle::class.java) {
                    answer(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
                } else if (m.returnType == Int::class.javaPrimitiveType) {
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                } else null
            }
        } as IInterface

        override fun queryLocalInterface(descriptor: String): IInterface = billing
    }

    private fun answer(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }
}
