package gpsmouse

/**
 * Receives the text lines (NMEA sentences) read from a GPS mouse.
 */
interface GpsDataListener {

    /**
     * Called on the reader's thread for every line, without its line break.
     */
    fun onRawLine(line: String)
}
