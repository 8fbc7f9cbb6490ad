/*
 * Checks ActivityHelper's store URLs and rate prompt, and the contact, subscription-management and
 * in-house ad screens, each started as an activity. Tests that depend on the paid state first call
 * ProBilling.start so the product manager has a result. The After step restores the two pieces of
 * shared state the tests change: the default source goes back to GOOGLE and the saved SKUs are
 * emptied.
 */
package com.miberen.mapapp

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * ActivityHelper and the screens that use it (contact, subscription, in-house ad).
 */
@RunWith(RobolectricTestRunner::class)
class ProHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val id = app.packageName

    @After
    fun reset() {
        MapSourceConfig.defaultSource = MapProvider.GOOGLE
        LocalStorage.getInstance(app).saveOwnedSkus(app, emptyList())
    }

    @Test
    fun theStoreUrlIsTheAppsPageInTheStoreOfTheBuild() {
        // Walks MapProvider values in declaration order, setting each as the default source before
        // reading the URL with and without the second argument, so the expected list must keep
        // that order.
        val urls = MapProvider.values().map {
            MapSourceConfig.defaultSource = it
            ActivityHelper.getStoreUrl(app) to ActivityHelper.getStoreUrl(app, true)
        }
        assertEquals(listOf(
            "market://details?id=$id" to "https://play.google.com/store/apps/details?id=$id",
            "https://www.amazon.com/gp/mas/dl/android?p=$id" to "https://www.amazon.com/gp/mas/dl/android?p=$id",
            "appmarket://details?id=$id" to "https://appgallery.huawei.com/#/app/APP_ID",
            "market://details?id=$id" to "market://details?id=$id"), urls)
    }

    @Test
    fun theRatePromptShowsOnlyAfterTenLaunchesOfAnUnpaidApp() {
        ProBilling.start(app)
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // commit() writes at once, so each check sees the new count. At 9 launches no prompt is
        // shown; at 10 both the check and the attempt succeed, which pins the threshold.
        prefs.edit().putLong("launch_count", 9).commit()
        assertFalse(ActivityHelper.tryShowRatePrompt(act))
        prefs.edit().putLong("launch_count", 10).commit()
        assertTrue(ActivityHelper.shouldShowRatePrompt(act))
        assertTrue(ActivityHelper.tryShowRatePrompt(act))
        ProBilling.idleUntil { ShadowDialog.getLatestDialog() != null }
        val text = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!.text
        // The dialog's message is the reminder text formatted with the launch count, 10 here.
        assertEquals(app.getString(R.string.second_reminder_msg, 10), text.toString())
    }

    @Test
    fun contactOpensAMailToSupportWithTheSubjectAndTheVersion() {
        val act = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        val mail = shadowOf(act).nextStartedActivity
        val v = app.packageManager.getPackageInfo(id, 0)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The expected URI mirrors the fallback to "unknown" when versionName is null.
        // ContactActivity finishes once it has started the mail intent.
        assertEquals("mailto:support@company.example?subject=Canada Maps feedback ${v.versionName ?: "unknown"} (${v.versionCode})", mail.dataString)
        assertTrue(act.isFinishing)
    }

    @Test
    fun manageSubscriptionToastsWithoutAnOwnedProductAndOpensItsPlayPageWithOne() {
        ProBilling.start(app)
        val none = Robolectric.buildActivity(ManageCurrentSubscriptionActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.error_title), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(none).nextStartedActivity)

        // Billing is restarted after saving the SKU so that a new manager reads it as owned.
        LocalStorage.getInstance(app).saveOwnedSkus(app, listOf("DRQcGCoNXww="))
        ProBilling.start(app)
        val owned = Robolectric.buildActivity(ManageCurrentSubscriptionActivity::class.java).setup().get()
        assertEquals("https://play.google.com/store/account/subscriptions?sku=DRQcGCoNXww=&package=$id",
            shadowOf(owned).nextStartedActivity.dataString)
        // Both screens finish: the one that only toasted and the one that opened the page.
        assertTrue(none.isFinishing && owned.isFinishing)
    }

    @Test
    fun theInHouseAdOpensTheStoreScreenWithTheAppsStorePage() {
        val act = Robolectric.buildActivity(MiberenInHouseAdsGoProActivity::class.java).setup().get()
        // The store fragment is added only after main-looper work, so the test waits for it before
        // taking the single fragment.
        ProBilling.idleUntil { act.supportFragmentManager.fragments.isNotEmpty() }
        val store = act.supportFragmentManager.fragments.single() as MarketFragment
        assertEquals(MapApp.getLayerProvider(app).getBaseUri(), store.requireArguments().getParcelable<Uri>("market_uri"))
    }
}
