package com.miberen.mapapp

/**
 * Helper to do lazy initiatlization of a value.
 *
 * @param creator Function that creates the wanted value.
 */
abstract class LazyValue<T, P>(creator: (P) -> T) {

    private var creator: ((P) -> T)? = creator

    @Volatile
    private var value: T? = null

    /**
     * Either return the value created before or create a new one.
     *
     * @param param The parameter
     * @return The value.
     */
    open fun getOrCreate(param: P): T {
        // This uses double-checked locking. The volatile read skips the lock once a value exists.
        var v = value
        if (v != null) return v

        synchronized(this) {
            v = value
            if (v == null) {
                v = creator!!.invoke(param)
                value = v
                // The creator is dropped after its first run, so whatever it captured can be
                // released.
                creator = null
            }
        }

        return v!!
    }

    fun getInstance(param: P): T = getOrCreate(param)

    /** The value if it was created, else null. */
    fun getInstanceOrNull(): T? = value
}
