/*
 * Turns NMEA lines into Location updates. Each line is first passed to `next`; then
 * `checkedFields` checks the checksum and splits the line, and GGA or RMC fields go through
 * `update`. `update` keeps one Location per UTC time field in `current`, so a GGA and an RMC of
 * the same fix fill the same object. After each accepted sentence the listener gets a copy of
 * `current`, never the object that later sentences change. The date from the last RMC is kept in
 * `date` and used for the times of later fixes.
 */
package gpsmouse

import android.location.Location
import android.location.LocationManager
import app.location.LocationProvider
import java.util.Calendar
import java.util.TimeZone

/**
 * Parses the GGA and RMC sentences of a GPS mouse into android Locations for the listener. The
 * sentences of one fix (same UTC time field) fill one Location: GGA adds the altitude, RMC the
 * date. Sentences with a wrong checksum or without a fix are skipped. Every raw line is handed on
 * to [next] first, when there is one.
 */
class GpsDataForwarder(private val listener: LocationProvider.Listener,
                       private val next: GpsDataListener? = null) : GpsDataListener {

    /**
     * The Location being filled for the time in `fixTime`; a new one is started when a sentence
     * carries a different time.
     */
    private var current: Location? = null
    private var fixTime: String? = null
    /** ddmmyy of the last RMC sentence; until one arrives, fixes are dated today (UTC). */
    private var date: String? = null

    override fun onRawLine(line: String) {
        next?.onRawLine(line)
        val f = checkedFields(line) ?: return
        try {
            // The last three letters of the address field choose the handling, so GPGGA and GNGGA,
            // for example, are handled alike.
            when (f[0].takeLast(3)) {
                "GGA" -> {
                    // GGA fields: 1 time, 2–5 position, 6 fix quality, 9 altitude; an empty or 0
                    // quality means no fix.
                    if (f.size < 10 || f[6].isEmpty() || f[6] == "0") return
                    val loc = update(f[1], f[2], f[3], f[4], f[5])
                    f[9].toDoubleOrNull()?.let { loc.altitude = it }
                }
                "RMC" -> {
                    // RMC fields: 1 time, 2 status, 3–6 position, 9 date as ddmmyy; only status A
                    // is used.
                    if (f.size < 10 || f[2] != "A") return
                    // Set before `update`, so this sentence's own time is dated with it; a date
                    // that is not six characters long clears it.
                    date = f[9].takeIf { it.length == 6 }
                    update(f[1], f[3], f[4], f[5], f[6])
                }
                else -> return
            }
        } catch (e: RuntimeException) {
            return // a malformed number or time field
        }
        // Reached only after GGA or RMC has called `update`, so `current` is set; the listener
        // gets a copy.
        listener.onLocationUpdate(Location(current!!))
    }

    private fun update(time: String, lat: String, ns: String, lon: String, ew: String): Location {
        // All fields are parsed first, so a malformed value throws before `current` or `fixTime`
        // change.
        val latitude = degrees(lat, ns == "S")
        val longitude = degrees(lon, ew == "W")
        val millis = utcMillis(time)
        // If the time matches the last sentence, the existing Location is filled further;
        // otherwise a new one is started with the GPS provider.
        val loc = current?.takeIf { time == fixTime } ?: Location(LocationManager.GPS_PROVIDER)
        current = loc
        fixTime = time
        loc.latitude = latitude
        loc.longitude = longitude
        loc.time = millis
        return loc
    }

    /** NMEA writes (d)ddmm.mmmm. */
    private fun degrees(value: String, negative: Boolean): Double {
        val v = value.toDouble()
        // Example: 4807.038 gives 48 degrees plus 7.038/60, i.e. 48.1173.
        val deg = (v / 100).toInt()
        val result = deg + (v - deg * 100) / 60
        return if (negative) -result else result
    }

    private fun utcMillis(time: String): Long {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // ddmmyy: day from characters 0–1, month from 2–3 (made zero-based for Calendar), year
        // from 4–5 read as 20yy. Without a date, the calendar keeps today's UTC date.
        date?.let { cal.set(2000 + it.substring(4, 6).toInt(), it.substring(2, 4).toInt() - 1, it.substring(0, 2).toInt()) }
        cal.set(Calendar.HOUR_OF_DAY, time.substring(0, 2).toInt())
        cal.set(Calendar.MINUTE, time.substring(2, 4).toInt())
        cal.set(Calendar.SECOND, time.substring(4, 6).toInt())
        cal.set(Calendar.MILLISECOND, 0)
        // Anything after hhmmss counts as fractional seconds: "123519.50" adds 500 ms, and a
        // missing fraction adds 0.
        return cal.timeInMillis + ((time.substring(6).toDoubleOrNull() ?: 0.0) * 1000).toLong()
    }

    /** The fields of a `$...*hh` sentence whose checksum (XOR of the chars between) matches. */
    private fun checkedFields(line: String): List<String>? {
        // The last '*' is used, so the checksum is the text after it.
        val star = line.lastIndexOf('*')
        if (!line.startsWith("$") || star < 0) return null
        val body = line.substring(1, star)
        // XOR of every character between '$' and '*'.
        val sum = body.fold(0) { acc, c -> acc xor c.code }
        // The checksum is read as hex in either case, so "4A" and "4a" both match 74; text that
        // doesn't parse gives null and the line is dropped.
        return if (line.substring(star + 1).toIntOrNull(16) == sum) body.split(',') else null
    }
}
