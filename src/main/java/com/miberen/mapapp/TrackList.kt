/*
 * Holds one process-wide flag, written through setChanged and read through isChanged.
 */
package com.miberen.mapapp

/**
 * The state of the track list: whether the stored tracks changed elsewhere, e.g. one was deleted on
 * the track details screen, so that the list loads them again.
 */
object TrackList {

    /**
     * Volatile, so a change made on one thread is seen by readers on others.
     */
    @Volatile
    var isChanged = false
        private set

    fun setChanged(changed: Boolean) {
        isChanged = changed
    }
}
