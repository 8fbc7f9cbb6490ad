package com.miberen.mapapp

/**
 * Encapsulate information of an in-app product.
 *
 */
class ProductInfo(sku: String, enabled: Boolean, paid: Boolean) {
    /**
     * A plain holder; all values are fixed at construction.
     */
    val sku = sku
    val enabled = enabled
    val paid = paid
    val isEnabled get() = enabled
    val isPurchased get() = paid
}
