/*
 * Three getters that a selectable, pinnable map item exposes; the title and description may be
 * null.
 */
package com.miberen.mapapp

/**
 * An item on the map that can be selected (its title and description are shown) and pinned.
 */
interface MapShape {
    fun getTitle(): String?
    fun getDescription(): String?
    fun isPinned(): Boolean
}
