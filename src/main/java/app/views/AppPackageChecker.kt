/*
 * Asks the MapApp feature module for this application whether it is enabled, passing the flag
 * value 65536.
 */
package app.views

import android.app.Application
import com.miberen.mapapp.MapApp

object AppPackageChecker {
    fun isPackageInstalled(app: Application): Boolean {
        val context = app.applicationContext
        val featureModule = MapApp.from(context)
            .getFeatureModule(app)

        return featureModule.isEnabled(context, 65536)
    }
}
