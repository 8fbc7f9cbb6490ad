/*
 * Keeps the app's in-app purchase state in sync with the Play Billing library. Building the single
 * instance connects at once. A successful setup queries INAPP and SUBS purchases one after the
 * other, then processPurchases verifies and records them, saves and acknowledges them and reports
 * back. A failed setup falls back to owned SKUs restored from local storage. queryProductDetails
 * fills productDetailsMap and builds ProductPurchase items from purchasesBySku. launchPurchaseFlow
 * starts a purchase whose outcome returns through onPurchasesUpdated into the same processing
 * path.
 */
package com.miberen.mapapp

import com.miberen.mapapp.AppLogs
import util.toErrorMessage
import android.app.Activity
import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import common.R

/**
 * Repository to manage availability of in-app-purchase products.
 */
class BillingRepository private constructor(
    private val application: Application,
    private val productKey: String,
    private val listener: PurchasesCallback,
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Written with each processed batch and read back by restoreOwnedSkus, so owned SKUs can still
     * be known when billing setup fails.
     */
    private val localStorage = LocalStorage.getInstance(application.applicationContext) // saving skus locally
    /**
     * Only grows here, from verified purchased products and from local storage, and is read
     * through getOwnedSkus.
     */
    private val ownedSkus = HashSet<String>()
    /**
     * Maps each product id to the latest purchase seen for it, pending ones included;
     * toPurchaseItem uses it to attach a purchase to product details, and a later purchase of the
     * same SKU overwrites the earlier entry.
     */
    private val purchasesBySku = HashMap<String, Purchase>()

    /**
     * Callback to notify receiver of the current app's billing status.
     */
    interface PurchasesCallback {
        // Receives the verified purchases of a batch processed without an explicit callback, as
        // after onPurchasesUpdated or an ITEM_ALREADY_OWNED re-query.
        fun onPurchasesLoaded(purchases: Set<Purchase>)
        // Receives OK once a batch processed with an explicit callback is done, or FALLBACK when
        // billing setup fails.
        fun onFeatureResult(result: FeatureModule.FeatureResult)
    }

    private val billingClient: BillingClient

    /**
     * The client registers this object as its purchases listener, and the connection starts inside
     * the constructor, so setup results can arrive before getOrCreate has stored the instance.
     */
    init {
        AppLogs.debug("IABRepository5#init")

        billingClient = BillingClient.newBuilder(application.applicationContext).enablePendingPurchases()
            .setListener(this).build()

        connectToBillingService()
    }

    /**
     * Filled by queryProductDetails and keyed by product id; repeated queries overwrite entries
     * for the same id.
     */
    private val productDetailsMap = HashMap<String, ProductDetails>()

    /**
     * Each call launches on a new IO scope, and callers do not wait on the returned Job, so
     * batches started close together may run concurrently.
     */
    private fun processPurchases(purchases: Set<Purchase>, callback: PurchasesCallback?): Job =
        CoroutineScope(Job() + Dispatchers.IO).launch {
            val ctx = application.applicationContext
            AppLogs.debug("processPurchases called")
            AppLogs.debug("processPurchases newBatch content $purchases")

            // Collects only products of PURCHASED purchases whose signature verifies; pending
            // purchases reach purchasesBySku only.
            val validOrPendingProducts = ArrayList<String>()
            val verifiedPurchases = ArrayList<Purchase>()
            purchases.forEach { purchase ->
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        // A purchase that fails verification is dropped here: it is not recorded,
                        // saved, acknowledged or reported.
                        if (verifySignature(purchase)) {
                            recordPurchase(purchase)
                            verifiedPurchases.add(purchase)
                            purchase.products.forEach {
                                validOrPendingProducts.add(it)
                            }
                        }
                    }
                    Purchase.PurchaseState.PENDING -> {
                        purchase.products.forEach { sku ->
                            purchasesBySku[sku] = purchase
                        }
                        AppLogs.debug("Received a pending purchase of SKU: ${purchase.products}")
                    } else -> {
                }
                }
            }
            // Called on every batch, with an empty list when nothing verified.
            localStorage.saveOwnedSkus(ctx, validOrPendingProducts)

            // Acknowledge the purchase(s).
            acknowledgePurchases(verifiedPurchases)

            // onFeatureResult returns Unit, so the elvis branch runs only when callback is null.
            // An explicit callback gets OK, otherwise listener receives the verified purchases.
            withContext(Dispatchers.Main) {
                callback?.onFeatureResult(
                    FeatureModule.FeatureResult(
                        FeatureModule.FeatureResult.ResultState.OK
                    )
                ) ?: listener.onPurchasesLoaded(verifiedPurchases.toSet())
            }
        }

    /**
     * Queries the purchases for both INAPP and SUBS product types and processes them
     * once both results have come back.
     */
    private fun queryPurchasesAsync(callback: PurchasesCallback?) {
        AppLogs.debug("queryPurchasesAsync called")
        // Shared by both callbacks; the SUBS query starts only inside the INAPP callback, so the
        // set already holds the INAPP results when processing begins.
        val purchases = HashSet<Purchase>()

        var paramsBuilder = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
        billingClient.queryPurchasesAsync(paramsBuilder.build()) { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                AppLogs.debug("queryPurchasesAsync INAPP results: ${purchasesList.size}")
                purchases.addAll(purchasesList)
            }
            paramsBuilder = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
            billingClient.queryPurchasesAsync(paramsBuilder.build()) { billingResult: BillingResult, purchasesList1: MutableList<Purchase> ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    AppLogs.debug("queryPurchasesAsync SUBS results: ${purchasesList1.size}")
                    purchases.addAll(purchasesList1)
                }
                // Runs even when both queries failed: an empty set still saves an empty list and,
                // with a callback, reports OK.
                processPurchases(purchases, callback)
            }
        }
    }

    /**
     * Takes details obtained from queryProductDetails; the result is not returned but delivered to
     * onPurchasesUpdated.
     */
    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
        // When getOfferToken gives null, as for INAPP products or subscriptions without offers,
        // run returns the builder unchanged and no token is set.
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                // subscriptions get the offer token of their first offer
                .run { getOfferToken(productDetails)?.let { setOfferToken(it) } ?: this }
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Queries the product details of the not yet purchased [inAppProducts]: the larger of the
     * enabled and not enabled groups first, then the other one.
     *
     * Results are posted to [listener].
     */
    fun queryProductDetails(inAppProducts: List<ProductInfo>, listener: ResultListener) {
        // Already purchased products are skipped, so an input where every product is purchased
        // queries an empty list.
        val products = ArrayList<ProductInfo>().apply {
            inAppProducts.forEach {
                if (!it.isPurchased) {
                    add(it)
                }
            }
        }
        // first holds the enabled products, second the others.
        val newProductsSplit = products.partition { it.isEnabled }
        // the larger group is queried first
        val splitResult = if (newProductsSplit.second.size > newProductsSplit.first.size) {
            // Ties keep enabled first; for example 2 enabled and 3 not enabled puts the 3 not
            // enabled products first, while 2 and 2 queries the enabled pair first.
            Pair(newProductsSplit.second, newProductsSplit.first)
        } else {
            Pair(newProductsSplit.first, newProductsSplit.second)
        }
        val finalProductRemainderList = ArrayList<QueryProductDetailsParams.Product>().apply {
            splitResult.second.forEach {
                add(ProductMapper.toQueryProduct(it))
            }
        }
        val finalProductList = ArrayList<QueryProductDetailsParams.Product>().apply {
            splitResult.first.forEach {
                add(ProductMapper.toQueryProduct(it))
            }
        }
        // Only building the params and starting the first query are inside the try; exceptions
        // thrown later inside the callbacks are not caught here.
        try {
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(finalProductList)
                    .build()

            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Shared by both stages, so the listener gets one combined list with the first
                    // group's items before the second's.
                    val productsFound = ArrayList<ProductPurchase>()
                    for (productDetails: ProductDetails in productDetailsList) {
                        val productId = productDetails.productId
                        productDetailsMap[productId] = productDetails
                        productsFound.add(productDetails.toPurchaseItem())
                    }
                    // Empty when one group held every unpurchased product, for example 4 enabled
                    // and 0 not enabled, so the first results are reported alone.
                    if (finalProductRemainderList.isEmpty()) {
                        listener.onListReceived(productsFound)
                    } else {
                        // Query the remaining product details
                        val queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                .setProductList(finalProductRemainderList)
                                .build()

                        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult1, productDetailsList1 ->
                            if (billingResult1.responseCode == BillingClient.BillingResponseCode.OK) {
                                for (productDetails in productDetailsList1) {
                                    val productId = productDetails.productId
                                    productDetailsMap[productId] = productDetails
                                    productsFound.add(productDetails.toPurchaseItem())
                                }
                                listener.onListReceived(productsFound)
                            }
                        }
                    }
                } else {
                    // On a failed first query the listener gets the library's debug message
                    // instead of a list.
                    listener.onNameReceived(billingResult.debugMessage)
                    AppLogs.debug(billingResult.debugMessage)
                }
            }
        } catch (e: Exception) {
            listener.onNameReceived(e.toErrorMessage())
            AppLogs.error(e)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                AppLogs.debug("onBillingSetupFinished successfully")
                // Passing listener as the callback means it gets onFeatureResult(OK) after
                // processing rather than onPurchasesLoaded.
                queryPurchasesAsync(listener)
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                AppLogs.debug(billingResult.debugMessage)
                // Previously saved SKUs are added to ownedSkus before the FALLBACK result is
                // reported.
                restoreOwnedSkus()
                reportOnMain(
                    FeatureModule.FeatureResult(
                        FeatureModule.FeatureResult.ResultState.FALLBACK, "Billing unavailable"
                    )
                )
            }

            else -> {
                AppLogs.debug(billingResult.debugMessage)
                restoreOwnedSkus()
                reportOnMain(
                    FeatureModule.FeatureResult(
                        FeatureModule.FeatureResult.ResultState.FALLBACK,
                        application.getString(R.string.billing_setup_failed)
                    )
                )
            }
        }
    }

    /**
     * The result is posted to the main thread: the library may report during the constructor, and
     * the listener then already holds this repository.
     */
    private fun reportOnMain(result: FeatureModule.FeatureResult) {
        // Uses a new Main scope per call, so the callback runs on the main thread after the
        // current call stack returns.
        CoroutineScope(Dispatchers.Main).launch { listener.onFeatureResult(result) }
    }

    override fun onBillingServiceDisconnected() {
        AppLogs.debug("onBillingServiceDisconnected")
        // Reconnects right away; connectToBillingService starts a connection only when the client
        // is not ready.
        connectToBillingService()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            // A null list is ignored; a null callback sends the verified purchases to
            // listener.onPurchasesLoaded.
            BillingClient.BillingResponseCode.OK -> purchases?.let { processPurchases(it.toSet(), null) }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToBillingService()
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                AppLogs.debug(billingResult.debugMessage)
                // Re-queries all purchases so local state matches what the store reports as owned.
                queryPurchasesAsync(null)
            }

            else -> AppLogs.debug(billingResult.debugMessage)
        }
    }

    fun endConnections() {
        billingClient.endConnection()
        AppLogs.debug("endDataSourceConnections")
    }

    fun getOwnedSkus(): HashSet<String> = ownedSkus

    /**
     * Sends one acknowledge request per verified purchase of the batch; results are only logged,
     * and only when not OK.
     */
    private fun acknowledgePurchases(purchases: List<Purchase>) {
        purchases.forEach { purchase ->
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            billingClient.acknowledgePurchase(params) { billingResult ->
                logAcknowledgeResult(billingResult)
            }
        }
    }

    /**
     * A purchase covering several products marks each of them owned and maps each to this
     * purchase.
     */
    private fun recordPurchase(purchase: Purchase) {
        purchase.products.forEach { sku ->
            ownedSkus.add(sku)
            purchasesBySku[sku] = purchase
        }
    }

    /**
     * Returns true when a connection was started and false when the client was already ready.
     */
    private fun connectToBillingService(): Boolean {
        AppLogs.debug("connectToPlayBillingService")
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
            return true
        }
        return false
    }

    private fun ProductDetails.toPurchaseItem(): ProductPurchase {
        return ProductPurchase(this, purchasesBySku[productId])
    }

    /**
     * Uses the first subscription offer's token; INAPP products and subscriptions without offer
     * details give null.
     */
    private fun getOfferToken(productDetails: ProductDetails): String? {
        return if (productDetails.productType == BillingClient.ProductType.SUBS) {
            productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
        } else {
            null
        }
    }

    /**
     * Adds to the current set and never replaces it; an empty stored list changes nothing.
     */
    private fun restoreOwnedSkus() {
        val loadedFromLocalStorage = localStorage.loadOwnedSkus()
        if (loadedFromLocalStorage.isNotEmpty()) {
            ownedSkus.addAll(loadedFromLocalStorage)
        }
    }

    /**
     * Verifies the signature of a purchase against [productKey].
     *
     * @param purchase the purchase to verify.
     * @return true if valid
     */
    private fun verifySignature(purchase: Purchase): Boolean {
        // Checks the purchase's original JSON against its signature using productKey.
        return SignatureVerifier.verify(productKey, purchase.originalJson, purchase.signature)
    }

    companion object {
        /**
         * Volatile so the unsynchronized read in getInstance sees an instance written inside the
         * synchronized block.
         */
        @Volatile
        private var INSTANCE: BillingRepository? = null

        fun getInstance(): BillingRepository? = INSTANCE

        /**
         * Double-checked creation: a cheap read first, then a second check under the lock so two
         * threads cannot both construct a repository; later calls return the existing instance and
         * ignore their arguments.
         */
        fun getOrCreate(application: Application, pKey: String, callback: PurchasesCallback): BillingRepository {
            val instance = getInstance()
            if (null != instance) {
                return instance
            }

            return synchronized(this) {
                val instance2 = getInstance()
                instance2
                    ?: BillingRepository(application, pKey, callback).also { setInstance(it) }
            }
        }

        /**
         * Public, so callers can replace or clear the instance; a later getOrCreate then builds a
         * new one.
         */
        fun setInstance(instance: BillingRepository?) {
            INSTANCE = instance
        }

        private fun logAcknowledgeResult(billingResult: BillingResult) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                AppLogs.debug("acknowledgePurchasesAsync response is ${billingResult.debugMessage}")
            }
        }
    }
}
