/*
 * Tracks which feature flags are unlocked by in-app purchases: a flag counts as enabled if the
 * superclass enables it or if an owned product's flag value includes it. Construction maps each
 * flag in flagValues to the sku of a product whose value includes it. The billing repository calls
 * back into this object. onFeatureResult folds the owned skus into proFlags2 once setup finishes,
 * and onPurchasesLoaded folds in new purchases. Both then recompute state. Until a setup result
 * exists, init creates or fetches the repository; after that, it replays the stored result to the
 * caller.
 */
package com.miberen.mapapp

import util.FragmentNavigator
import util.Logger
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ProductDetails

abstract class AbstractIabManager protected constructor(
    application: Application,
    private val googlePBKey: String,
    allFlags: Int,
    proFlags: Int,
    extraFlags: Int,
    private val sku2fts: HashMap<ProductInfo, Int>,
    private val proVersionEnablingInAppProducts: List<ProductInfo>
) : ImportableTileCacheInfo(allFlags, proFlags, extraFlags), BillingRepository.PurchasesCallback {

    private val appContext = application.applicationContext
    private var repository: BillingRepository? = null
    private var initResult: FeatureModule.FeatureResult? = null
    private var initListener: FeatureModule.ResultCallback? = null
    private val skuByFlag: SparseArray<String> = SparseArray<String>()
    private var proFlags2: Int = 0
    private var state: FeatureModule.LicenseState = FeatureModule.LicenseState.Pending

    init {
        // If one product's value includes several flags, each of them maps to that sku; if a later
        // product includes the same flag, SparseArray.put replaces the earlier sku.
        sku2fts.forEach { entry ->
            val sku = entry.key.sku
            flagValues.forEach { flag ->
                if (hasFlag(entry.value, flag)) skuByFlag.put(flag, sku)
            }
        }
    }

    /**
     * Returns the flag value of the first product whose sku matches, or 0 for an unknown sku, so
     * OR-ing the result into proFlags2 changes nothing.
     */
    private fun flagForSku(sku: String): Int {
        sku2fts.forEach { entry ->
            if (entry.key.sku == sku) return entry.value
        }
        return 0
    }

    @Synchronized
    private fun initRepository(application: Application, googlePBKey: String?, initListener: FeatureModule.ResultCallback?) {
        // The listener is stored before the repository is fetched, so it is in place before the
        // repository can report back through this object; a null key is passed on as an empty
        // string.
        this.initListener = initListener
        repository = BillingRepository.getOrCreate(application, googlePBKey ?: "", this)
    }

    override fun onPurchasesLoaded(purchases: Set<Purchase>) {
        Logger.log("GoogleIABfm#newPurchase ${purchases.size}")
        // Kept so that each item receives both the mask before these purchases and the mask after
        // them.
        val oldFlags = proFlags2
        for (p in purchases) {
            val skus = p.products
            // Flags only accumulate here: OR never clears a bit, so flags from earlier purchases
            // stay set.
            for (sku in skus) proFlags2 = proFlags2 or flagForSku(sku)
        }
        state = if (isPurchased(appContext)) FeatureModule.LicenseState.Pro else FeatureModule.LicenseState.Free
        items.forEach { item -> item.onProgress(oldFlags, proFlags2) }
    }

    override fun onFeatureResult(initResult: FeatureModule.FeatureResult) {
        Logger.log("GoogleIABfm#iabRepoInitFinished $initResult")
        // A null repository, a null list or an empty list adds no flags.
        val ownedSkus = repository?.getOwnedSkus()
        if (!ownedSkus.isNullOrEmpty()) {
            for (sku in ownedSkus) proFlags2 = proFlags2 or flagForSku(sku)
        }
        // Must be stored before the state is computed, because isPurchased uses initResult to
        // choose between LicenseChecker and the flag check.
        this.initResult = initResult
        state = if (isPurchased(appContext)) FeatureModule.LicenseState.Pro else FeatureModule.LicenseState.Free

        val filtered = mutableListOf<ProductInfo>()
        proVersionEnablingInAppProducts.forEach { pe ->
            if (pe.isEnabled && !pe.isPurchased) filtered.add(pe)
        }
        // Title becomes the sku of the first enabled, not-yet-purchased pro product that is also
        // owned; it is null when none matches or ownedSkus is null.
        val proProduct = filtered.firstOrNull { pe ->
            ownedSkus?.contains(pe.sku) == true
        }
        title = proProduct?.sku
        // The listener is called last, after flags, state and title are updated.
        initListener?.onResult(initResult)
    }

    override fun init(application: Application, listener: FeatureModule.ResultCallback?) {
        // if already initialized, report the result right away
        val rl = initResult
        synchronized(this) {
            // The listener replaces any earlier one unless both the repository and a setup result
            // exist; in that case the stored result is delivered at once.
            when {
                repository == null || rl == null -> {
                    initRepository(application, googlePBKey, listener)
                }
                else -> {
                    listener?.onResult(rl)
                }
            }
        }
    }

    override fun isEnabled(ctx: Context, flag: Int): Boolean {
        return when {
            // A superclass grant wins; otherwise the flag must come from the purchased mask in
            // proFlags2.
            super.isEnabled(ctx, flag) -> true
            else -> hasFlag(proFlags2, flag)
        }
    }

    override fun isSupported(ctx: Context): Boolean {
        // Support means the Play Store package has a service answering the billing bind intent; an
        // empty query result means unsupported.
        val queryIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        queryIntent.`package` = "com.android.vending"
        val resInfo = ctx.packageManager.queryIntentServices(queryIntent, 0)
        return resInfo.isNotEmpty()
    }

    override fun isPurchased(ctx: Context): Boolean {
        return when (initResult?.state) {
            // With no setup result yet, or an ERROR result, the license comes from LicenseChecker;
            // otherwise flag 256 is checked through isEnabled.
            null, FeatureModule.FeatureResult.ResultState.ERROR -> LicenseChecker.getInstance(ctx).isValid()
            else -> isEnabled(ctx, 256)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        repository?.endConnections()
    }

    override fun importFile(act: FragmentActivity, requestCode: Int, data: Uri?) {
        // requestCode is ignored, so import and export both show the same MarketFragment.
        exportFile(act, data)
    }

    override fun exportFile(act: FragmentActivity, data: Uri?) {
        val f = MarketFragment()
        // Without a uri, the fragment gets no arguments at all.
        data?.let {
            f.arguments = Bundle().apply {
                putParcelable("market_uri", it)
            }
        }
        FragmentNavigator.show(act, f)
    }

    /**
     * Returns -1 for every sku unless a subclass overrides it.
     */
    open fun resolveSkuFlag(ctx: Context, sku: String): Int = -1

    companion object {
        private val flagValues = listOf(2, 4, 64, 1024, 1, 16, 32, 8, 256, 128, 512, 32768)
    }

    fun launchPurchaseFlow(ctx: FragmentActivity, productDetails: ProductDetails) {
        repository?.launchPurchaseFlow(ctx, productDetails)
    }

    fun queryProductDetails(listener: ResultListener) {
        // Without a repository, the listener gets the error text through onNameReceived instead of
        // product details.
        repository?.queryProductDetails(proVersionEnablingInAppProducts, listener) ?: listener.onNameReceived("iab repository is null")
    }
}
