/*
 * Formats the absolute angle and picks the hemisphere letter from the sign, with zero counting as
 * N or E. Each mode first rounds the whole angle to one integer of its finest unit and then splits
 * that integer. Because of this, rounding can never show 60 minutes or 60 seconds.
 */
package util

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Writes an angle in degrees with minutes, or minutes and seconds.
 *
 * @param value The angle in decimal degrees.
 */
class DegreeConverter(var value: Double) {

    enum class Mode {
        /** 45°25.290' N */
        DEGMIN,

        /** 45°25'17.4" N, 075°41'49.9" W: degrees, minutes and seconds zero-padded. */
        DEGMINSEC_STEADY_LENGTH
    }

    /**
     * The value as a latitude, with N or S.
     */
    fun formatLatitude(mode: Mode): String = format(mode, 2, if (value >= 0) 'N' else 'S')

    /**
     * The value as a longitude, with E or W.
     */
    fun formatLongitude(mode: Mode): String = format(mode, 3, if (value >= 0) 'E' else 'W')

    /**
     * In the seconds mode latitudes pad the degrees to 2 digits and longitudes to 3, e.g. 075 for
     * 75°.
     */
    private fun format(mode: Mode, degreeDigits: Int, hemisphere: Char): String = when (mode) {
        Mode.DEGMIN -> {
            // thousandths of a minute, rounded once so that 59.9999' carries into the degrees
            val t = (abs(value) * 60000).roundToLong()
            "%d°%.3f' %c".format(t / 60000, t % 60000 / 1000.0, hemisphere)
        }
        Mode.DEGMINSEC_STEADY_LENGTH -> {
            // Counts tenths of a second: 45.4215 gives 1635174, which splits into 45°, 25' and
            // 17.4".
            val t = (abs(value) * 36000).roundToLong()
            "%0${degreeDigits}d°%02d'%04.1f\" %c".format(t / 36000, t % 36000 / 600, t % 600 / 10.0, hemisphere)
        }
    }
}
