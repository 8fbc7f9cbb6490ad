/*
 * Sends one 48-byte client packet stamped with the local send time and waits up to readMs for the
 * reply. It checks the reply, then turns the server's receive and transmit stamps into the current
 * server time and the network delay. The companion converts between epoch milliseconds and the
 * big-endian seconds-plus-fraction NTP format.
 */
package com.miberen.mapapp

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * SNTP client (RFC 4330): one request over UDP to a time server.
 */
class NtpClient {

    /**
     * Asks [host] ("name" for port 123, or "name:port") for the time. UDP opens no connection, so
     * only [readMs] applies: the time to wait for the answer; [connectMs] is taken for the callers'
     * TCP-like form.
     *
     * @return [0] the server's time at the answer's arrival (ms since 1970), [1] the round trip (ms)
     * @throws IOException when the host is unknown, does not answer in time or answers wrongly
     */
    @Suppress("UNUSED_PARAMETER")
    fun requestTime(host: String, connectMs: Int, readMs: Int): LongArray {
        // "name:1234" splits into host and port; a host without a colon does not match and uses
        // port 123.
        val hostPort = Regex("([^:]+):(\\d+)").matchEntire(host)
        val address = InetAddress.getByName(hostPort?.groupValues?.get(1) ?: host)
        val port = hostPort?.groupValues?.get(2)?.toInt() ?: NTP_PORT
        DatagramSocket().use { socket ->
            socket.soTimeout = readMs
            val buf = ByteArray(48)
            buf[0] = 0x23 // leap indicator 0, version 4, mode 3 (client)
            val t1 = System.currentTimeMillis()
            // Offset 40 is the transmit field; the server copies it into the originate field,
            // which the check below compares.
            writeTimestamp(buf, 40, t1)
            socket.send(DatagramPacket(buf, buf.size, address, port))

            val answer = DatagramPacket(ByteArray(48), 48)
            socket.receive(answer)
            val t4 = System.currentTimeMillis()
            val r = answer.data
            val mode = r[0].toInt() and 7
            // A server's answer (mode 4, or 5 for broadcast), not a kiss-o'-death (stratum 0), to
            // this request (its transmit time echoed as the originate time).
            if (answer.length < 48 || mode != 4 && mode != 5 || r[1].toInt() == 0 ||
                !r.copyOfRange(24, 32).contentEquals(buf.copyOfRange(40, 48))) {
                throw IOException("Invalid NTP answer from $host")
            }
            val t2 = readTimestamp(r, 32)
            val t3 = readTimestamp(r, 40)
            // Example: t1 1000, t2 1600, t3 1610 and t4 1020 give offset 5 and time 1025; the
            // round trip is 20 minus 10 ms of server time, so 10.
            val offset = ((t2 - t1) + (t3 - t4)) / 2
            return longArrayOf(t4 + offset, (t4 - t1) - (t3 - t2))
        }
    }

    companion object {
        private const val NTP_PORT = 123

        /** Seconds from 1900 (the NTP era) to 1970. */
        private const val OFFSET_1900 = 2_208_988_800L

        /** Reads the 64-bit NTP timestamp at [at] as ms since 1970. */
        private fun readTimestamp(b: ByteArray, at: Int): Long {
            val seconds = readUInt(b, at)
            val fraction = readUInt(b, at + 4)
            // The fraction counts 2^32 parts of a second, and adding 2^31 rounds to the nearest
            // ms, so 0x80000000 gives 500.
            return (seconds - OFFSET_1900) * 1000 + (fraction * 1000 + 0x8000_0000L) / 0x1_0000_0000L
        }

        /** Writes [millis] (since 1970) as a 64-bit NTP timestamp at [at]. */
        private fun writeTimestamp(b: ByteArray, at: Int, millis: Long) {
            writeUInt(b, at, millis / 1000 + OFFSET_1900)
            // 500 ms becomes 2^31, which is half a second in fraction units.
            writeUInt(b, at + 4, millis % 1000 * 0x1_0000_0000L / 1000)
        }

        private fun readUInt(b: ByteArray, at: Int): Long =
            (0 until 4).fold(0L) { v, i -> v shl 8 or (b[at + i].toLong() and 0xff) }

        private fun writeUInt(b: ByteArray, at: Int, v: Long) {
            for (i in 0 until 4) b[at + i] = (v shr (24 - 8 * i)).toByte()
        }
    }
}
