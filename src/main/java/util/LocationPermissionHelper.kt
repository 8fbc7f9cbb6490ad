/*
 * Handles a denied background-location request only by showing the background_location_denied text
 * as a long toast.
 */
package util

import android.content.Context
import android.widget.Toast
import com.miberen.mapapp.R

/**
 * What follows the user's answer to a location permission request.
 */
object LocationPermissionHelper {

    /**
     * The system asks no more once background location was denied: tells the user where it is
     * granted (the app's settings).
     */
    fun onBackgroundLocationDenied(ctx: Context) {
        Toast.makeText(ctx, R.string.background_location_denied, Toast.LENGTH_LONG).show()
    }
}
