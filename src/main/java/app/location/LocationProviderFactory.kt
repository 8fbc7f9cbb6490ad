package app.location

import android.content.Context

/**
 * A factory to create instances of LocationProvider classes.
 */
open class LocationProviderFactory {

	private val typeIds = arrayOf(AndroidLocationProvider.TYPE_ID_ANDROID_LOCATION_MANAGER)

	/**
	 * Returns an instance of a location provider as specified by the provider's type ID.
	 * 
	 * @param ctx The current context.
	 * @param locationProviderTypeId The internal ID of the provider.
	 * @return A location provider instance or `null`.
	 */
	open fun createProvider(ctx: Context, locationProviderTypeId: String): LocationProvider? {
		// Only the Android location manager ID is known here. Any other ID yields null unless a
		// subclass overrides this method.
		return if (AndroidLocationProvider.TYPE_ID_ANDROID_LOCATION_MANAGER == locationProviderTypeId) {
            AndroidLocationProvider(ctx)
		} else null

    }

}
