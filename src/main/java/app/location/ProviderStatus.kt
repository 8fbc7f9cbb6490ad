package app.location

import android.content.Context

/**
 * Status class to determine problems or actual status/stats.
 */
abstract class ProviderStatus {

    /**
     * -1 means no error resource. GpsMouseStatus returns it when Bluetooth is Ready.
     */
    private val errorCode = -1

    /**
     * If there's a resource id available that points to a icon
     * representing the provider's status.
     */
    abstract val iconResId: Int

    /**
     * Optional error resource id.
     */
    open fun getErrorResId(ctx: Context): Int {
        return errorCode
    }

    /**
     * Text describing the status.
     */
    open fun getStatusText(ctx: Context): String? = null

    /**
     * If there's something needed to get the status up to date.
     */
    open fun refresh(ctx: Context) {}

}
