/*
 * Reports the Bluetooth receiver's state for display. refresh queries BluetoothGpsSupport and
 * caches the state, and the text and error getters read that cached value, so refresh must run
 * first to reflect the current adapter.
 */
package app.location

import android.content.Context
import com.miberen.location.gpsmouse.BluetoothGpsSupport
import gpsmouse.GpsMouseIcons
import res.Drawables

/**
 * ProviderStatus for a location provider that describes a
 * Bluetooth GPS mouse.
 */
class GpsMouseStatus : ProviderStatus() {

    private val mouse = BluetoothGpsSupport()
    /**
     * Starts as Ready, so before the first refresh the getters show the device name and no error
     * icon.
     */
    private var state = BluetoothGpsSupport.BluetoothState.Ready

    override val iconResId: Int
        get() = GpsMouseIcons.ICON

    override fun getStatusText(ctx: Context): String? {
        // When the state is not Ready, the text comes from BluetoothGpsSupport; when Ready, it is
        // the configured device name.
        return if (state != BluetoothGpsSupport.BluetoothState.Ready) {
            mouse.getStatusText(ctx, state)
        } else {
            mouse.getBluetoothDeviceName(ctx.applicationContext)
        }
    }

    override fun getErrorResId(ctx: Context): Int {
        return if (state != BluetoothGpsSupport.BluetoothState.Ready) {
            Drawables.statusError
        } else super.getErrorResId(ctx)
    }

    override fun refresh(ctx: Context) {
        state = mouse.getBluetoothState(ctx)
    }

}
