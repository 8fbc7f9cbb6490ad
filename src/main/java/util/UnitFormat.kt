package util

import java.util.Locale

/**
 * Distances and speeds written in a chosen unit system.
 */
object UnitFormat {

    class Item(val type: Units.Type) {

        /** Whole small units below one large unit (e.g. "850 m", "920 ft"), else two decimals ("1.25 mi"). */
        fun formatDistance(metres: Double): String =
            if (metres < type.metres) String.format(Locale.ROOT, "%.0f %s", metres / type.smallMetres, type.smallSymbol)
            else String.format(Locale.ROOT, "%.2f %s", metres / type.metres, type.symbol)

        /** [mps] metres per second in the system's unit per hour, one decimal. */
        fun formatSpeed(mps: Double): String =
            String.format(Locale.ROOT, "%.1f %s", mps * 3600 / type.metres, type.speedSymbol)
    }
}
