/*
 * Connects to a paired Bluetooth GPS receiver over an RFCOMM serial socket and feeds its data to a
 * Listener and an optional sink. The device name is read once at construction through
 * BluetoothGpsSupport. startUpdates looks for a bonded device with that name that
 * BluetoothGpsSupport accepts as a GPS mouse, then starts ConnectThread. That thread opens the
 * socket, wraps its input stream in a GpsMouseReader that writes into a GpsDataForwarder, and
 * stores the socket and reader on the provider. stopUpdates stops the reader and closes the
 * socket. Because both are set from the background thread, a stop issued before they are assigned
 * finds them null.
 */
package app.location

import util.Logger
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.location.Location
import com.miberen.location.gpsmouse.BluetoothGpsSupport
import com.miberen.mapapp.VerticalDatum
import gpsmouse.GpsDataForwarder
import gpsmouse.GpsDataListener
import gpsmouse.GpsMouseReader

/**
 * Provider for a Bluetooth GPS mouse.
 */
class GpsMouseLocationProvider(ctx: Context, private val sink: GpsDataListener? = null) : LocationProvider() {

    private val mouse = BluetoothGpsSupport()
    private val deviceName = mouse.getBluetoothDeviceName(ctx)
    private var socket: BluetoothSocket? = null
    private var reader: GpsMouseReader? = null

    override val typeId: String
        get() = TYPE_ID_GPS_MOUSE

    /**
     * Altitudes from this source are reported against MSL rather than the base class's WGS84.
     */
    override val coordinateSystem: VerticalDatum = VerticalDatum.MSL

    override val status: GpsMouseStatus = GpsMouseStatus()

    /**
     * The receiver keeps no cached fix, so this is always null.
     */
    override fun getLastKnownLocation(ctx: Context): Location? {
        return null
    }

    /**
     * The scenario is ignored: a configured name plus a Ready Bluetooth state make the receiver
     * available for any use.
     */
    override fun isAvailable(ctx: Context, usageScenario: LocationProvider.UsageScenario): Boolean {
        return deviceName != null && mouse.getBluetoothState(ctx) == BluetoothGpsSupport.BluetoothState.Ready
    }

    /**
     * Returns true as soon as the thread is launched. Connection failures inside the thread are
     * only logged and never reach the caller.
     */
    override fun startUpdates(ctx: Context, locListener: Listener, usageScenario: UsageScenario, profile: Profile): Boolean {
        try {
            val name = deviceName ?: return false
            val bluetoothDevice = findPairedDevice(name) ?: return false

            Logger.log("gpsMouse: ${bluetoothDevice.name}")

            startConnection(bluetoothDevice, locListener)

            return true
        } catch (e: Exception) {
            Logger.logException(e)
        }
        return false
    }

    override fun stopUpdates() {
        reader?.stopReading()
        socket?.close()
    }

    private fun findPairedDevice(name: String): BluetoothDevice? {
        for (bluetoothDevice in BluetoothAdapter.getDefaultAdapter().bondedDevices) {
            if (bluetoothDevice.name == name && BluetoothGpsSupport.isGpsMouseDevice(bluetoothDevice)) {
                return bluetoothDevice
            }
        }
        return null
    }

    private class ConnectThread(private val device: BluetoothDevice,
                                private val listener: Listener, private val provider: GpsMouseLocationProvider)
        : Thread() {

        override fun run() {
            try {
                // SDP has to be used to get the Serial Instance id.
                val s: BluetoothSocket = device.createRfcommSocketToServiceRecord(SerialPortProfile.serialPortUuid)
                // Stored before connect() so that stopUpdates, or the catch below, can close a
                // socket that is still connecting.
                provider.socket = s
                s.connect()

                val istr = s.inputStream

                val sink = GpsDataForwarder(listener, provider.sink)
                val reader = GpsMouseReader(istr, sink)
                reader.start()

                // Published only after reading has started, so stopUpdates sees either no reader
                // or a running one.
                provider.reader = reader

            } catch (e: Exception) {
                Logger.logException(e)
                runCatching { provider.socket?.close() }
            }
        }
    }

    private fun startConnection(bluetoothDevice: BluetoothDevice, listener: Listener) {
        ConnectThread(bluetoothDevice, listener, this).start()
    }

    companion object {
        const val TYPE_ID_GPS_MOUSE = "ALocationProviderGPSMouse"
    }

}
