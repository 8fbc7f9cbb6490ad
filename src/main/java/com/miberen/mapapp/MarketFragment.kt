/*
 * Asks the IAB manager for product details once the view exists and receives the results through
 * ResultListener. onNameReceived reports that the store is unavailable, and onListReceived fills
 * the list. Both may run off the main thread, so they go through onView. A tap calls
 * launchPurchaseFlow with the product at that list position.
 */
package com.miberen.mapapp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.billingclient.api.ProductDetails

/**
 * The store screen: lists the pro products that the store offers for this app
 * ([AbstractIabManager.queryProductDetails]) and starts the purchase flow of the one tapped. When
 * the store can't list them, the message line says so. The argument "market_uri" (the app's page in
 * the store) adds a button that opens that page, to rate the app.
 */
class MarketFragment : Fragment(R.layout.fragment_market), ResultListener {

    /** The app's in-app product manager, the one that the layer provider's cache task is. */
    private val manager: AbstractIabManager
        get() = ProUpgradeProduct.getInstance(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val uri = arguments?.getParcelable<Uri>("market_uri")
        view.findViewById<Button>(R.id.market_rate).apply {
            // Without a store page, the rate button is hidden and can't be clicked.
            visibility = if (uri == null) View.GONE else View.VISIBLE
            setOnClickListener {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, util.ExceptionMessages.userMessage(e), Toast.LENGTH_SHORT).show()
                }
            }
        }
        manager.queryProductDetails(this)
    }

    override fun onNameReceived(name: String?) = onView { message, _ ->
        message.text = getString(R.string.market_unavailable, name)
    }

    override fun onListReceived(items: List<*>) = onView { message, list ->
        val products = items.filterIsInstance<ProductPurchase>().map { it.productDetails }
        message.text = if (products.isEmpty()) getString(R.string.market_empty) else ""
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, products.map(::label))
        // pos indexes products because the adapter was built from the same list in the same order.
        list.setOnItemClickListener { _, _, pos, _ -> manager.launchPurchaseFlow(requireActivity(), products[pos]) }
    }

    /** Results may come on another thread: the views are updated on the main thread while shown. */
    private fun onView(update: (TextView, ListView) -> Unit) {
        // A detached fragment has no activity, so the result is dropped.
        activity?.runOnUiThread {
            // The view may be gone by the time the runnable runs.
            val v = view ?: return@runOnUiThread
            update(v.findViewById(R.id.market_message), v.findViewById(R.id.market_products))
        }
    }

    /** The product's name and its price (a subscription's first pricing phase). */
    private fun label(d: ProductDetails): String {
        val price = d.oneTimePurchaseOfferDetails?.formattedPrice
            ?: d.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
        return if (price == null) d.name else "${d.name}  $price"
    }
}
