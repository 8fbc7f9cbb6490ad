/*
 * Converts metres into a Distance in m or km and formats it with the context's first locale.
 */
package util

import android.content.Context
import java.util.Locale

/**
 * Distances in the unit they are shown in.
 */
object DistanceUnits {

    enum class Unit(val metres: Double, val symbol: String) { M(1.0, "m"), KM(1000.0, "km") }

    class Distance(val value: Double, val unit: Unit)

    /** [metres] in [unit]; with none, in m below 1 km and in km from there. */
    fun convert(metres: Double, unit: Unit?): Distance {
        /**
         * The switch is at exactly 1000: 999 m stays in m, and 1000 m becomes 1 km.
         */
        val u = unit ?: if (metres < 1000.0) Unit.M else Unit.KM
        return Distance(metres / u.metres, u)
    }
}

/** The distance in the context's locale, whole metres or km with two decimals, and its unit. */
fun DistanceUnits.Distance.format(ctx: Context): String {
    val locale: Locale = ctx.resources.configuration.locales[0]
    // Metres round to whole numbers and km to two decimals, e.g. 1234 m gives "1.23 km", with a
    // comma in German.
    return String.format(locale, if (unit == DistanceUnits.Unit.M) "%.0f %s" else "%.2f %s", value, unit.symbol)
}
