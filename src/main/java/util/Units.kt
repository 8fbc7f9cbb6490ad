package util

/**
 * The unit systems that distances and speeds are shown in.
 */
object Units {

    /**
     * A system: its large unit in metres with its symbol, the small unit used below one large
     * unit, and its speed symbol. CUSTOM is no system of its own: the app's default is used.
     */
    enum class Type(val metres: Double, val symbol: String, val smallMetres: Double, val smallSymbol: String, val speedSymbol: String) {
        METRIC(1000.0, "km", 1.0, "m", "km/h"),
        IMPERIAL(1609.344, "mi", 0.3048, "ft", "mph"),
        NAUTICAL(1852.0, "nm", 1.0, "m", "kn"),
        CUSTOM(1000.0, "km", 1.0, "m", "km/h")
    }
}
