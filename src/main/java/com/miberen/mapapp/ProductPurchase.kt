/*
 * Pairs billing product details with an optional Purchase; toString prints "null" after the arrow
 * when it is absent.
 */
package com.miberen.mapapp

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

data class ProductPurchase(
    val productDetails: ProductDetails,
    val purchase: Purchase?) {

    override fun toString(): String {
        return "$productDetails -> ${purchase?.toString()}"
    }
}
