/*
 * Extends the base factory so that the GPS mouse type ID yields a GpsMouseLocationProvider without
 * a data sink. Every other ID falls back to the base factory, which returns null for unknown IDs.
 */
package app.location

import android.content.Context

/**
 * A factory to create instances of LocationProvider classes.
 */
class GpsMouseProviderFactory : LocationProviderFactory() {

	private val typeIds = arrayOf(AndroidLocationProvider.TYPE_ID_ANDROID_LOCATION_MANAGER, GpsMouseLocationProvider.TYPE_ID_GPS_MOUSE)

	override fun createProvider(ctx: Context, locationProviderTypeId: String): LocationProvider? {
		return if (GpsMouseLocationProvider.TYPE_ID_GPS_MOUSE == locationProviderTypeId) {
			GpsMouseLocationProvider(ctx)
		} else super.createProvider(ctx, locationProviderTypeId)
	}

}
