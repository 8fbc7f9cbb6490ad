/*
 * ProBilling rebuilds the pro product manager as a new app process would. The tests use it to
 * drive the store screen, purchase verification, the reminder dialog and GoProActivity against the
 * PlayStore object's products and purchases. Every test that reads pro state must arrange its
 * products or saved SKUs first, then call ProBilling.start. The After step empties the catalogue,
 * the default source and the saved SKUs for the next test.
 */
package com.miberen.mapapp

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.ProxyBillingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import playstore.PlayStore
import start.StandIns

/** The host's part for the pro tests: billing started as in a new process of the app. */
internal object ProBilling {

    /**
     * Runs main-looper work up to 300 times with 10 ms pauses, about 3 s plus the work. It returns
     * at the first true check without asserting, so callers assert afterwards.
     */
    fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * A new process that starts billing as the launcher does, on the Play Store stand-in; returns
     * the app's product manager (ProUpgradeProduct's one instance).
     */
    fun start(app: Application): AbstractIabManager {
        StandIns.install(app)
        BillingRepository.setInstance(null)
        // The constructor is reached through reflection. Writing the instance into LazyValue's
        // value field on ProUpgradeProduct means code that goes through that holder meets this
        // manager, not one built by an earlier test.
        val fresh = ProUpgradeProduct::class.java.getDeclaredConstructor(Application::class.java)
            .apply { isAccessible = true }.newInstance(app)
        LazyValue::class.java.getDeclaredField("value").apply { isAccessible = true }.set(ProUpgradeProduct, fresh)
        var result: FeatureModule.FeatureResult? = null
        fresh.init(app, object : FeatureModule.ResultCallback {
            override fun onResult(r: FeatureModule.FeatureResult) { result = r }
        })
        // init reports through the callback only after main-looper work, so start returns once the
        // first result is in, or after about 3 s without one.
        idleUntil { result != null }
        return fresh
    }
}

/**
 * The pro state, the store screen on the Play Store stand-in and the go-pro screen.
 */
@RunWith(RobolectricTestRunner::class)
class ProStoreTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The two products of ProUpgradeProduct (their SKUs as stored: the hidden text is not decoded). */
    private val pro = """{"productId":"DRQcGCoNXww=","type":"inapp","name":"Pro","oneTimePurchaseOfferDetails":{"formattedPrice":"CA$4.99","priceAmountMicros":4990000,"priceCurrencyCode":"CAD"}}"""
    private val sub = """{"productId":"DRQcGCoDGhM=","type":"subs","name":"Pro yearly"}"""

    @After
    fun storeOffersNothingAndNothingIsSaved() {
        PlayStore.listProducts()
        MapSourceConfig.defaultSource = MapProvider.GOOGLE
        LocalStorage.getInstance(app).saveOwnedSkus(app, emptyList())
    }

    private fun storeScreen(manager: AbstractIabManager, uri: Uri? = null): FragmentActivity {
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // exportFile opens the store screen in the activity; the uri is the page its rate button
        // opens.
        manager.exportFile(act, uri)
        shadowOf(Looper.getMainLooper()).idle()
        return act
    }

    @Test
    fun theStoreScreenSaysThatBillingIsUnavailableAndOffersTheStorePage() {
        val manager = ProBilling.start(app)
        val act = storeScreen(manager, Uri.parse("market://details?id=x"))
        val message = act.findViewById<TextView>(R.id.market_message)
        ProBilling.idleUntil { message.text.startsWith("Billing") }
        // With no products listed, the screen shows the disconnected billing response, the list
        // stays empty and pro is not owned.
        assertEquals("Billing is unavailable: Service connection is disconnected.", message.text.toString())
        assertEquals(0, act.findViewById<ListView>(R.id.market_products).count)
        assertFalse(manager.isPurchased(app))

        act.findViewById<View>(R.id.market_rate).performClick()
        assertEquals("market://details?id=x", shadowOf(act).nextStartedActivity.dataString)
    }

    @Test
    fun theStoreScreenListsTheOfferedProductsAndBuysTheOneTapped() {
        PlayStore.listProducts(pro, sub)
        val act = storeScreen(ProBilling.start(app))
        assertEquals(View.GONE, act.findViewById<View>(R.id.market_rate).visibility)
        val list = act.findViewById<ListView>(R.id.market_products)
        ProBilling.idleUntil { list.count == 2 }
        // Each item is the name, two spaces and the formatted price; a product without offer
        // details shows its name alone.
        assertEquals(listOf("Pro  CA$4.99", "Pro yearly"), (0..1).map { list.adapter.getItem(it) })

        list.performItemClick(list, 0, 0)
        val flow = shadowOf(act).nextStartedActivity
        assertEquals(ProxyBillingActivity::class.java.name, flow.component?.className)
        // Tapping a row starts ProxyBillingActivity. The PendingIntent in its BUY_INTENT extra
        // wraps the purchase intent, which carries the tapped product's id.
        val buy = shadowOf(flow.getParcelableExtra<PendingIntent>("BUY_INTENT")).savedIntent
        assertEquals("DRQcGCoNXww=", buy.getStringExtra("productId"))
    }

    @Test
    fun onlyVerifiedOrSavedPurchasesUnlockPro() {
        val manager = ProBilling.start(app)
        var batches = 0
        manager.items += object : FeatureModule.ProgressListener {
            // Counts progress reports so the test can wait until the reported purchase has been
            // processed.
            override fun onProgress(current: Int, total: Int) { batches++ }
        }
        PlayStore.reportPurchase("""{"productId":"DRQcGCoNXww=","purchaseState":1,"purchaseToken":"t"}""", "c2ln")
        ProBilling.idleUntil { batches == 1 }
        // The purchase's signature does not verify, so pro stays locked: not purchased, feature
        // 256 disabled and no title.
        assertFalse(manager.isPurchased(app))
        assertFalse(manager.isEnabled(app, 256))
        assertEquals(null, manager.title)

        // Saved by an earlier verified purchase: counts while the store can't be reached.
        LocalStorage.getInstance(app).saveOwnedSkus(app, listOf("DRQcGCoNXww="))
        val offline = ProBilling.start(app)
        // The new manager counts the saved SKU even though billing cannot be reached, and its
        // title becomes that SKU.
        assertTrue(offline.isPurchased(app))
        assertEquals("DRQcGCoNXww=", offline.title)
    }

    @Test
    fun theReminderShowsItsTextAndGoProOpensTheStoreScreen() {
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PiapDialogFragment().apply { arguments = bundleOf("piap" to true, "msg" to "Started 5 times") }
            .show(act.supportFragmentManager, "piap")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Started 5 times", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button should add a MarketFragment to the same activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(act.supportFragmentManager.fragments.any { it is MarketFragment })
    }

    @Test
    fun goProOpensTheProAppsPageInTheStoreOfTheBuild() {
        // Builds GoProActivity, checks that it finished after starting its intent, and returns
        // that intent.
        fun started(): Intent {
            val act = Robolectric.buildActivity(GoProActivity::class.java).setup().get()
            assertTrue(act.isFinishing)
            return shadowOf(act).nextStartedActivity
        }
        assertEquals("market://details?id=com.miberen.mapapp", started().dataString)
        // Once the default source changes, a view intent carries the other store's page.
        MapSourceConfig.defaultSource = MapProvider.AMAZON
        val amazon = started()
        assertEquals(Intent.ACTION_VIEW, amazon.action)
        assertEquals("https://www.amazon.com/gp/mas/dl/android?p=com.miberen.mapapp", amazon.dataString)
    }
}
