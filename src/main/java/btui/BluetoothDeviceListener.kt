/*
 * Callback through which a device list hands over the tapped Bluetooth device.
 */
package btui

import android.bluetooth.BluetoothDevice

/**
 * Receives the Bluetooth device picked in a device list.
 */
interface BluetoothDeviceListener {
    fun onDeviceSelected(btDevice: BluetoothDevice)
}
