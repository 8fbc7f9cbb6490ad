/*
 * Builds one billing-library query entry per ProductInfo: the sku becomes the product id, and the
 * enabled flag alone picks the in-app type, with subscriptions for everything else.
 */
package com.miberen.mapapp

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * Turns a [ProductInfo] into a product of a details query. The enabled products are the one-time
 * (in-app) products that enable the pro version, the others are subscriptions; a query asks for
 * one of the two types only.
 */
object ProductMapper {

    fun toQueryProduct(info: ProductInfo): QueryProductDetailsParams.Product =
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(info.sku)
            .setProductType(if (info.isEnabled) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS)
            .build()
}
