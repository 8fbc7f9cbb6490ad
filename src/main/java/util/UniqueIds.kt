package util

import java.util.concurrent.atomic.AtomicLong

/**
 * Short ids, unique within the app's run and unlikely to repeat across runs, for file names.
 */
object UniqueIds {

    private val last = AtomicLong(System.currentTimeMillis())

    /** The next id, in base 36. */
    fun next(): String = last.incrementAndGet().toString(36)
}
