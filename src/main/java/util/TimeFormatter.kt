package util

import java.text.DateFormat
import java.util.Date

/**
 * Times as the app shows them: date and time in the default locale and time zone.
 */
object TimeFormatter {

    /** The time [millis] (ms since 1970) as date and time. */
    fun format(millis: Long): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(millis))
}
