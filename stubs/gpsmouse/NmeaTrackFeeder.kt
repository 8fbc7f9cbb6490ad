package gpsmouse

import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Stand-in for a Bluetooth GPS mouse (a device, which is not rebuilt here). On its own thread it
 * writes, for each point of a given track, the GGA and RMC sentences a GPS mouse sends, with their
 * checksums, into a stream (e.g. what feeds a Robolectric Bluetooth socket's input stream), then
 * closes the stream as a mouse that goes away.
 */
class NmeaTrackFeeder(private val out: OutputStream, private val track: List<Point>) : Thread("NmeaTrackFeeder") {

    /** One fix of the track: degrees, metres above mean sea level, epoch milliseconds (UTC). */
    class Point(val lat: Double, val lon: Double, val altitude: Double, val time: Long)

    override fun run() {
        try {
            out.bufferedWriter(Charsets.US_ASCII).use { w ->
                for (p in track) {
                    w.write(gga(p) + "\r\n")
                    w.write(rmc(p) + "\r\n")
                    // Points go out back to back, where a GPS mouse sends one fix per interval,
                    // usually a second.
                    w.flush()
                }
            }
        } catch (e: IOException) {
            // The reading side went away.
        }
    }

    companion object {
        /** `$body*hh`, hh being the XOR of the body's characters in hex. */
        fun sentence(body: String): String =
            "$" + body + "*" + String.format(Locale.US, "%02X", body.fold(0) { acc, c -> acc xor c.code })

        /**
         * Fix quality, satellites and HDOP here, and speed and course in RMC below, are the same
         * for every point; a receiver reports measured values.
         */
        fun gga(p: Point): String = sentence(String.format(Locale.US, "GPGGA,%s,%s,%s,1,08,0.9,%.1f,M,0.0,M,,",
            time(p), angle(p.lat, 2, 'N', 'S'), angle(p.lon, 3, 'E', 'W'), p.altitude))

        fun rmc(p: Point): String = sentence(String.format(Locale.US, "GPRMC,%s,A,%s,%s,0.0,0.0,%s,,",
            time(p), angle(p.lat, 2, 'N', 'S'), angle(p.lon, 3, 'E', 'W'), date(p)))

        /** (d)ddmm.mmmm,H */
        private fun angle(v: Double, degDigits: Int, pos: Char, neg: Char): String {
            val tenThousandthMinutes = Math.round(abs(v) * 600000)
            return String.format(Locale.US, "%0${degDigits}d%07.4f,%c", tenThousandthMinutes / 600000,
                (tenThousandthMinutes % 600000) / 10000.0, if (v < 0) neg else pos)
        }

        private fun utc(p: Point) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = p.time }

        private fun time(p: Point): String = utc(p).run {
            String.format(Locale.US, "%02d%02d%02d.%02d", get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE),
                get(Calendar.SECOND), get(Calendar.MILLISECOND) / 10)
        }

        private fun date(p: Point): String = utc(p).run {
            String.format(Locale.US, "%02d%02d%02d", get(Calendar.DAY_OF_MONTH), get(Calendar.MONTH) + 1, get(Calendar.YEAR) % 100)
        }
    }
}
