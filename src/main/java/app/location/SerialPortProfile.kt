package app.location

import java.util.UUID

/**
 * Holds the service record UUID that ConnectThread uses to open its RFCOMM socket.
 */
object SerialPortProfile {

    /**
     * Static Service Record UUID for a Bluetooth serial connection.
     */
    val serialPortUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

}
