/*
 * Holds either a bitmap with status Ok or no bitmap with an error status; the public constructors
 * allow only these two shapes.
 */
package com.miberen.mapapp

import android.graphics.Bitmap

/**
 * What a tile request gave: the tile's bitmap, or an error with the server's response code.
 */
class TileResult private constructor(val bitmap: Bitmap?, val status: Status) {

    enum class Status {
        Ok,
        Error_Retrieve
    }

    constructor(bitmap: Bitmap) : this(bitmap, Status.Ok)

    constructor(status: Status) : this(null, status)

    /**
     * The HTTP response code of a failed download.
     */
    var responseCode: Int = 0

    fun recycle() {
        // Does nothing for an error result, which has no bitmap.
        bitmap?.recycle()
    }
}
