/*
 * Names the cities table's three columns in one array, longitude first.
 */
package com.miberen.mapapp

/**
 * The columns of the cities table: the position (WGS84 degrees) and the city's name.
 */
object CitiesColumns {
    val columns = arrayOf("lon", "lat", "label")
}
