package com.miberen.mapapp

/**
 * What a map source tells of its map (bounds, size, SRS, status): [MapItem] and its getters.
 */
typealias MapInfo = MapItem
