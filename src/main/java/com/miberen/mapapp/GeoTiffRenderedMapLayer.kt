/*
 * GDAL-warped raster layer for files ending in .tif.
 */
package com.miberen.mapapp

class GeoTiffRenderedMapLayer : GDALWarpSingleInstanceRenderedMapLayer() {

    override val extensions: Array<String> = arrayOf(".tif")

    override val name: String
        get() = "GeoTiff"
}
