package ntp

import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException

/**
 * Stand-in for an NTP server such as pool.ntp.org (an outside server): an SNTP responder on a free
 * UDP port of the loopback interface that answers each request with this machine's clock (plus
 * [skewMs], for a server whose clock differs), as a stratum 1 server. Point the app at it with the
 * setting "ntp_server" = "localhost:<port>".
 */
class SntpResponder(private val skewMs: Long = 0) : Closeable {

    private val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())

    /** The UDP port it answers on. */
    val port: Int = socket.localPort

    init {
        Thread({
            val packet = DatagramPacket(ByteArray(48), 48)
            try {
                while (true) {
                    socket.receive(packet)
                    val received = System.currentTimeMillis() + skewMs
                    val q = packet.data
                    val a = ByteArray(48)
                    a[0] = (q[0].toInt() and 0x38 or 4).toByte() // leap 0, the client's version, mode 4
                    a[1] = 1 // stratum 1
                    a[2] = q[2]
                    a[3] = (-20).toByte() // precision about 1 µs
                    "LOCL".toByteArray().copyInto(a, 12)
                    // Root delay and dispersion stay zero and the reference time is each request's
                    // receive time, where a server reports those to its source and when its clock
                    // was last set.
                    put(a, 16, received)
                    q.copyInto(a, 24, 40, 48) // originate = the request's transmit time
                    put(a, 32, received)
                    put(a, 40, System.currentTimeMillis() + skewMs)
                    socket.send(DatagramPacket(a, 48, packet.socketAddress))
                }
            } catch (e: SocketException) {
                // closed
            }
        }, "SntpResponder").apply { isDaemon = true }.start()
    }

    /** Writes [millis] since 1970 as NTP seconds since 1900 and a 32-bit binary fraction. */
    private fun put(b: ByteArray, at: Int, millis: Long) {
        val seconds = millis / 1000 + 2_208_988_800L
        val fraction = (millis % 1000 shl 32) / 1000
        for (i in 0 until 4) {
            b[at + i] = (seconds ushr (24 - 8 * i)).toByte()
            b[at + 4 + i] = (fraction ushr (24 - 8 * i)).toByte()
        }
    }

    override fun close() = socket.close()
}
