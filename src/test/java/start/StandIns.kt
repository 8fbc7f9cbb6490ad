/*
 * Registers PlayStore.billingService with Robolectric's package manager and, depending on
 * PlayStore.offersProducts, either connects binds to PlayStore.service(app) or makes binding with
 * the billing action fail.
 */
package start

import android.app.Application
import android.content.IntentFilter
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowPackageManager
import playstore.PlayStore

/**
 * The host's part: puts the stand-ins of stubs/ on the Robolectric device.
 */
object StandIns {

    /**
     * Installs the Play Store stand-in: its billing service is found, but does not bind unless a
     * test made the store offer products.
     */
    fun install(app: Application) {
        // addServiceIfNotPresent lets install run once for each start without adding the service
        // twice.
        val pm: ShadowPackageManager = shadowOf(app.packageManager)
        pm.addServiceIfNotPresent(PlayStore.billingService)
        // With this filter, an intent carrying BILLING_BIND_ACTION resolves to the billing
        // service.
        pm.addIntentFilterForService(PlayStore.billingService, IntentFilter(PlayStore.BILLING_BIND_ACTION))
        val host = shadowOf(app) as ShadowApplication
        // The flag is read when install runs, so a test has to set it before the runner starts.
        if (PlayStore.offersProducts) {
            host.setComponentNameAndServiceForBindService(PlayStore.billingService, PlayStore.service(app))
        } else {
            // bindService with this action then returns false, as when no billing service can be
            // bound.
            host.declareActionUnbindable(PlayStore.BILLING_BIND_ACTION)
        }
    }
}
