package com.miberen.mapapp

/**
 * A simple integer based size (width/height).
 */
class IntSize(private var width: Int = 0, private var height: Int = 0)
