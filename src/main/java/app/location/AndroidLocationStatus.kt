/*
 * Supplies the Android location manager icon for its provider status.
 */
package app.location

import com.miberen.mapapp.R

/**
 * ProviderStatus of the Android location manager provider.
 */
class AndroidLocationStatus : ProviderStatus() {

    override val iconResId: Int
        get() = R.drawable.location_android
}
