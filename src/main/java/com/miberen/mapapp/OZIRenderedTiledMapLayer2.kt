/*
 * Adds the OZI format to the GDAL warping base: files ending in ".map" are accepted, and the
 * format's name is "OZI".
 */
package com.miberen.mapapp

/**
 * An OZI Explorer map (its .map calibration file and the image it names), read and warped into
 * tiles by GDAL like the other raster maps.
 */
class OZIRenderedTiledMapLayer2 : GDALWarpSingleInstanceRenderedMapLayer() {

    override val extensions: Array<String> = arrayOf(".map")

    override val name: String
        get() = "OZI"
}
