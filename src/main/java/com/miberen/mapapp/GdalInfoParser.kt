/*
 * Reads GDAL info for a local map file and fills a warp configuration with the projected bounds of
 * one map tile. hasValidCorners checks that a GDAL JSON result carries four usable corner
 * coordinates, and getInfoFor turns a file's GDAL info into GdalInfo. fillWarpConfig converts a
 * tile index into corner coordinates, projects them, and writes the bounds and output settings.
 * The two corner points are scratch fields that every fillWarpConfig call overwrites.
 */
package com.miberen.mapapp

import geo.PointD
import org.json.JSONObject
import projection.Projector
import java.io.File

class GdalInfoParser {

    private val tileMath = TileMath()
    private val projector = Projector()

    private val topLeftPoint = PointD()
    private val bottomRightPoint = PointD()

    companion object {
        fun hasValidCorners(initGdalJSONInfo: JSONObject): Boolean {
            // Each corner array must hold at least two values; a missing ul, ll, ur or lr key
            // makes getJSONArray throw JSONException instead of returning false.
            if (!initGdalJSONInfo.has("cornersLatLon")) return false

            val cornersLatLon = initGdalJSONInfo.getJSONObject("cornersLatLon")

            val ul = cornersLatLon.getJSONArray("ul")
            val ll = cornersLatLon.getJSONArray("ll")
            val ur = cornersLatLon.getJSONArray("ur")
            val lr = cornersLatLon.getJSONArray("lr")

            if (ul.length() < 2) return false
            if (ll.length() < 2) return false
            if (ur.length() < 2) return false
            if (lr.length() < 2) return false

            return true
        }
    }

    fun getInfoFor(agdl: AGDL, localMapFile: File): GdalInfo? {
        agdl.getInfo(localMapFile.absolutePath)?.also { initGdalJSONInfo ->
            return GdalDefsInstaller.parseSourceInfo(initGdalJSONInfo)
        }
        // Null when agdl.getInfo gives no info for the file.
        return null
    }

    fun fillWarpConfig(
        warpConfig: AGDL.WarpConfig,
        tileX: Long,
        tileY: Long,
        zoom: Int,
        mapFile: File?,
        sourceSrs: String?,
        outFormat: String = "PNG",
        tileSize: Int = 256
    ) {
        // A tile spans to the next index in each direction; for example, tile (3, 5) uses indices
        // 3 and 4 for longitude and 5 and 6 for latitude.
        val minLon = tileMath.tileIndexToLon(tileX, zoom, tileSize)
        val minLat = tileMath.tileIndexToLat(tileY, zoom, tileSize)
        val maxLon = tileMath.tileIndexToLon(tileX + 1, zoom, tileSize)
        val maxLat = tileMath.tileIndexToLat(tileY + 1, zoom, tileSize)

        projector.project(minLat, minLon, topLeftPoint)
        projector.project(maxLat, maxLon, bottomRightPoint)

        warpConfig.minX = topLeftPoint.x
        warpConfig.maxX = bottomRightPoint.x
        // minY comes from the bottom-right point and maxY from the top-left one, because the tileY
        // + 1 corner is the lower edge of the tile.
        warpConfig.minY = bottomRightPoint.y
        warpConfig.maxY = topLeftPoint.y
        warpConfig.outFile = mapFile?.absolutePath
        warpConfig.sourceSRS = sourceSrs
        warpConfig.outSrs = outFormat
        warpConfig.tileSize = tileSize
    }
}
