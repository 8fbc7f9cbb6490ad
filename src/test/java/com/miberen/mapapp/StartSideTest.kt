/*
 * Tests BillingRepository against the PlayStore object, the ads consent fragment and
 * CacheRootSelectionActivity. Each billing test builds its repository through repository(), and a
 * Recorder keeps every callback and flags any that ran off the main thread. The consent and folder
 * tests check what a screen stored in preferences and what a second screen then shows.
 */
package com.miberen.mapapp

import android.os.Looper
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.android.billingclient.api.Purchase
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

/**
 * Billing through the Play Store stand-in, the ads consent of the first start and the choice of
 * another folder for maps and data.
 */
@RunWith(RobolectricTestRunner::class)
class StartSideTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Collects feature results and purchase sets in arrival order. offMain is sticky: one callback
     * on another thread keeps it true for the rest of the test.
     */
    private class Recorder : BillingRepository.PurchasesCallback {
        val results = ArrayList<FeatureModule.FeatureResult>()
        val purchases = ArrayList<Set<Purchase>>()
        var offMain = false

        override fun onPurchasesLoaded(purchases: Set<Purchase>) {
            offMain = offMain || Looper.myLooper() != Looper.getMainLooper()
            this.purchases += purchases
        }

        override fun onFeatureResult(result: FeatureModule.FeatureResult) {
            offMain = offMain || Looper.myLooper() != Looper.getMainLooper()
            results += result
        }
    }

    /**
     * StandIns are installed and the repository instance is set to null before getOrCreate is
     * called with this test's Recorder; the order of these steps matters.
     */
    private fun repository(rec: Recorder): BillingRepository {
        StandIns.install(app)
        BillingRepository.setInstance(null)
        return BillingRepository.getOrCreate(app, "", rec)
    }

    /**
     * Up to 200 passes of main-looper work with 10 ms pauses. It returns without asserting, so a
     * timeout surfaces at the next assertion.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun unavailableBillingFallsBackToTheSavedPurchasesOnTheMainThreadAfterTheRepositoryExists() {
        LocalStorage.getInstance(app).saveOwnedSkus(app, listOf("sku.saved"))
        val rec = Recorder()
        val repo = repository(rec)
        // Checked before any looper work, so a result delivered during getOrCreate itself would
        // fail here.
        assertTrue(rec.results.isEmpty())
        idleUntil { rec.results.isNotEmpty() }
        // Billing cannot be reached, so the single result is FALLBACK, and the saved SKU still
        // counts as owned.
        assertEquals(FeatureModule.FeatureResult.ResultState.FALLBACK, rec.results.single().state)
        assertEquals("Billing unavailable", rec.results.single().value)
        assertTrue("sku.saved" in repo.getOwnedSkus())
        assertFalse(rec.offMain)
    }

    @Test
    fun aReportedPurchaseWithoutAValidSignatureIsNotOwned() {
        val rec = Recorder()
        val repo = repository(rec)
        idleUntil { rec.results.isNotEmpty() }
        PlayStore.reportPurchase("""{"productId":"sku.bought","purchaseState":1,"purchaseToken":"t"}""", "c2ln")
        idleUntil { rec.purchases.isNotEmpty() }
        // A purchase set is delivered but it is empty, and the SKU reaches neither the repository
        // nor the saved list.
        assertTrue(rec.purchases.single().isEmpty())
        assertFalse("sku.bought" in repo.getOwnedSkus())
        assertFalse("sku.bought" in LocalStorage.getInstance(app).loadOwnedSkus())
        assertFalse(rec.offMain)
    }

    @Test
    fun theAdsConsentChoiceIsStoredAndShownAgain() {
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, AdConsentFragment(), "a").commitNow()
        // One click stores personalized ads as on and marks the consent as up to date.
        act.findViewById<Switch>(R.id.switch_personalized_ads).performClick()
        assertTrue(ConsentHelper(app).personalizedAds)
        assertFalse(ConsentHelper(app).needsUpdate())

        val again = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        again.supportFragmentManager.beginTransaction().add(android.R.id.content, AdConsentFragment(), "a").commitNow()
        // A new fragment in another activity reads the stored choice back: the switch is checked
        // and the enabled status text is shown.
        assertTrue(again.findViewById<Switch>(R.id.switch_personalized_ads).isChecked)
        assertEquals(app.getString(R.string.personalized_ads_enabled), again.findViewById<TextView>(R.id.tv_status).text.toString())
    }

    @Test
    fun choosingAnotherFolderStoresItAndFinishes() {
        val act = Robolectric.buildActivity(CacheRootSelectionActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Taps the first folder offered. Its path, the first external files directory, is stored
        // under sdcard.cache.root, and the activity finishes.
        list.performItemClick(list, 0, 0)
        val root = PreferenceManager.getDefaultSharedPreferences(app).getString("sdcard.cache.root", null)
        assertEquals(app.getExternalFilesDirs(null)[0].absolutePath, root)
        assertTrue(act.isFinishing)
    }
}
