/*
 * Wraps a tile as a Runnable with an active flag that other threads can read.
 */
package com.miberen.mapapp

/**
 * A job for one tile, run on a loader's pool.
 */
abstract class TileRendererBase(val tile: MapTile) : Runnable {

    @Volatile
    private var active = false

    fun isActive() = active

    fun setActive(active: Boolean) {
        this.active = active
    }
}
