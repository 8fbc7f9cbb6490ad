/*
 * Runs a thread: `start()` runs `run`, which reads ASCII lines and passes each non-blank line,
 * trimmed, to the sink. `stopReading` sets a flag that is checked between lines and also
 * interrupts the thread.
 */
package gpsmouse

import util.Logger
import java.io.IOException
import java.io.InputStream

/**
 * Reads the lines a GPS mouse sends on its own thread and hands each to the sink, until the
 * stream ends or [stopReading] is called.
 */
class GpsMouseReader(private val input: InputStream, private val sink: GpsDataListener) : Thread("GpsMouseReader") {

    /**
     * Volatile because `stopReading` is called from a thread other than the one running `run`.
     */
    @Volatile
    private var stopped = false

    override fun run() {
        try {
            // `use` closes the reader, and with it the input stream, when the loop ends or throws.
            input.bufferedReader(Charsets.US_ASCII).use { reader ->
                while (!stopped) {
                    val line = reader.readLine() ?: break
                    if (line.isNotBlank()) sink.onRawLine(line.trim())
                }
            }
        } catch (e: IOException) {
            // Closing the socket or stopReading ends a blocked read with an exception.
            if (!stopped) Logger.logException(e)
        }
    }

    fun stopReading() {
        stopped = true
        // The flag is only checked after the current `readLine` returns; the interrupt is sent as
        // well.
        interrupt()
    }
}
