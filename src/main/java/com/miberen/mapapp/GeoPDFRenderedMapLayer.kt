/*
 * GDAL-warped raster layer for files ending in .pdf.
 */
package com.miberen.mapapp

class GeoPDFRenderedMapLayer : GDALWarpSingleInstanceRenderedMapLayer() {

    override val extensions: Array<String> = arrayOf(".pdf")

    override val name: String
        get() = "GeoPDF"
}
