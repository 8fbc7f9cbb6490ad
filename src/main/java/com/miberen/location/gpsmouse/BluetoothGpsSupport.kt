/*
 * Reports whether the app can use a configured Bluetooth GPS receiver, and offers helpers to check
 * and request Bluetooth permissions. getBluetoothState tests, in this order, that an adapter
 * exists, that it is enabled, that permission is granted, and that a bonded device's name matches
 * the one stored under "bt_gps_mouse_name". It returns the first failing state, or Ready if all
 * pass. getStatusText turns a state into a short or long string resource. The companion decides
 * which devices qualify by comparing UUIDs, and picks BLUETOOTH_CONNECT on API level S and later,
 * or the older permissions before that.
 */
package com.miberen.location.gpsmouse

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.location.SerialPortProfile
import btui.R

class BluetoothGpsSupport {

    /**
     * Results of the readiness check; getStatusText has a string for each value.
     */
    enum class BluetoothState {
        BluetoothNotAvailable,
        BluetoothDisabled,
        NotConfigured,
        NotPaired,
        PermissionsNotGranted,
        Ready
    }

    /**
     * Matching uses the device name only: the first bonded device with the stored name and a
     * non-null address gives true. With no stored name the result is false.
     */
    private fun isGpsMouseDeviceBonded(context: Context): Boolean {
        val targetName = getBluetoothDeviceName(context)
        if (targetName != null) {
            val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
            val bondedDevices = defaultAdapter.getBondedDevices()
            for (device in bondedDevices) {
                // Name comparison is exact and case-sensitive, so a stored "GPS-1" does not match
                // a bonded "gps-1".
                if (device.name == targetName && device.address != null) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Reads from the application context's default preferences, the same store the dialog writes
     * to, and returns null until a device name has been saved.
     */
    fun getBluetoothDeviceName(ctx: Context): String? {
        val sp = PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext)
        return sp.getString("bt_gps_mouse_name", null)
    }


    /**
     * Get the current state of the Bluetooth GPS configuration.
     */
    fun getBluetoothState(ctx: Context): BluetoothState {
        // Starts as BluetoothNotAvailable, so a null adapter skips every check and returns it
        // unchanged.
        var btState = BluetoothState.BluetoothNotAvailable
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if(bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled) {
                btState = BluetoothState.BluetoothDisabled

            } else {
                // Permission is checked before the bonded-device lookup, which reads device names.
                if (!hasBluetoothPermission(ctx)) {
                    btState = BluetoothState.PermissionsNotGranted

                } else {
                    // A missing stored name and a stored name with no bonded match both give
                    // NotConfigured: stored "GPS-1" with only "GPS-2" bonded yields NotConfigured.
                    if (!isGpsMouseDeviceBonded(ctx)) {
                        btState = BluetoothState.NotConfigured

                    } else {
                        btState = BluetoothState.Ready
                    }
                }
            }
        }
        return btState
    }

    /**
     * long picks the longer string where one exists, and Ready uses its short string whatever long
     * is.
     */
    fun getStatusText(ctx: Context, state: BluetoothState, long: Boolean = false): String {
        return when(state){
            BluetoothState.BluetoothNotAvailable -> ctx.getString(
                if (long) R.string.bt_long_state_not_available else R.string.bt_short_state_not_available
            )
            BluetoothState.NotConfigured -> ctx.getString(
                if (long) R.string.bt_long_state_not_configured else R.string.bt_short_state_not_configured
            )
            BluetoothState.NotPaired -> ctx.getString(
                if (long) R.string.bt_long_state_not_paired else R.string.bt_short_state_not_paired
            )
            BluetoothState.BluetoothDisabled -> ctx.getString(
                if (long) R.string.bt_long_state_disabled else R.string.bt_short_state_disabled
            )
            BluetoothState.PermissionsNotGranted -> ctx.getString(
                if (long) R.string.bt_long_state_permissions_not_granted else R.string.bt_short_state_permissions_not_granted
            )
            BluetoothState.Ready -> ctx.getString(R.string.bt_short_ready)
        }
    }

    companion object {

        fun hasBluetoothPermission(ctx: Context): Boolean {
            // From API level S, BLUETOOTH_CONNECT is the runtime permission checked; before that,
            // the install-time BLUETOOTH permission is checked.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ContextCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                ContextCompat.checkSelfPermission(
                    ctx,
                    Manifest.permission.BLUETOOTH
                ) == PackageManager.PERMISSION_GRANTED
            }
        }

        /**
         * Compares each reported UUID's text with serialPortUuid's text ignoring case and returns
         * true at the first match. A null or empty uuids array gives false.
         */
        fun isGpsMouseDevice(btDevice: BluetoothDevice): Boolean {
            var isGpsMouse = false

            val uuidExtra = btDevice.uuids
            if(null != uuidExtra && uuidExtra.isNotEmpty()){
                for (uuid in uuidExtra) {
                    if (SerialPortProfile.serialPortUuid.toString()
                            .equals(uuid.toString(), ignoreCase = true)
                    ) {
                        isGpsMouse = true
                        break
                    }
                }
            }

            return isGpsMouse
        }

        /**
         * The asked-for set follows the same API split as hasBluetoothPermission, adding
         * BLUETOOTH_ADMIN below S. The answer comes back to the activity's permission-result
         * callback tagged with requestCode.
         */
        fun requestBluetoothPermissions(activity: AppCompatActivity, requestCode: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                    requestCode
                )
            } else {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN),
                    requestCode
                )
            }
        }
    }
}
