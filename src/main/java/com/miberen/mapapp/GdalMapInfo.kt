/*
 * Reads a map file's georeferencing through GDAL and exposes it as MapInfo: a projection string,
 * bounds, pixel size, extra JSON settings and a status. The constructor parses GDAL info once,
 * calls getSubtitle to fill proj4 (and srs when a .prj file exists), and builds the status option
 * from the parse result. getBounds and getExtraJson depend on those fields, so their results
 * follow from what the constructor's subtitle read found.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Point
import java.io.File
import org.json.JSONException
import org.json.JSONObject
import com.miberen.mapapp.AppLogs
import util.FileUtils

/**
 * Extracts info from the given file using GDAL.
 */
internal class GdalMapInfo(ctx: Context, private val gdal: AGDL, private val mapFile: File, private val projector: CoordinateProjector?) : MapInfo() {

    /**
     * proj4 and srs are filled as a side effect of reading subtitle. bounds needs proj4 before it
     * can compute them from corners.
     */
    private var proj4: String? = null
    private var srs: String? = null
    private val parser = GdalInfoParser()
    private val boundsFactory = BoundsFactory(ctx)
    /**
     * Null when the parser returns nothing; getBounds then gives an empty box and getSize gives
     * null.
     */
    private var gdalInfo: GdalInfo?
    private val info: ProviderFactory.Option

    /**
     * A .prj file with the same base name as the map file takes precedence over GDAL's "s_srs".
     * Only the .prj branch also sets srs, which extraJson then uses.
     */
    override fun getSubtitle(): String? {
            try {
                val prjFile = File(FileUtils.getPathWithExtension(mapFile, "prj"))
                if (prjFile.exists()) {
                    val prjPath = prjFile.absolutePath
                    // Only the "proj4" key is read; if the .prj info lacks it, the method returns
                    // null and does not try GDAL's "s_srs".
                    val gdalInfo = gdal.getSRSInfo(prjPath)
                    AppLogs.debug(gdalInfo)
                    gdalInfo?.apply {
                        // Malformed JSON here throws JSONException, which is logged, and the
                        // method returns null.
                        val jo = JSONObject(this)
                        if (jo.has("proj4")) {
                            proj4 = jo.getString("proj4")
                            srs = proj4
                            return proj4
                        }
                    }
                } else {
                    // srs stays null on this path, so getExtraJson never adds this value.
                    gdalInfo?.getInfoJson()?.apply {
                        if (has("s_srs")) {
                            proj4 = getString("s_srs")
                            return proj4
                        }
                    }
                }
            } catch (e: JSONException) {
                AppLogs.logException(e)
            }

            return null
        }

    override fun getBounds(): geo.BoundingBox {
            try {
                gdalInfo?.getInfoJson()?.apply {
                    if (GdalInfoParser.hasValidCorners(this)) {
                        return boundsFactory.parseBounds(this)
                    } else if (has("corners")) {
                        // Without proj4 the corners cannot be placed, so an empty box is returned
                        // instead of raw coordinates.
                        val prj = proj4 ?: return geo.BoundingBox.empty()
                        try {
                            val coords = getJSONObject("corners")
                            val ul = coords.getJSONArray("ul")
                            val ll = coords.getJSONArray("ll")
                            val ur = coords.getJSONArray("ur")
                            val lr = coords.getJSONArray("lr")

                            // Builds an axis-aligned box from the four corners, e.g. ul(100,50),
                            // ll(100,10), ur(300,50), lr(300,10) gives minX 100, maxX 300, minY
                            // 10, maxY 50.
                            var minX = Math.min(ul.getDouble(0), ll.getDouble(0))
                            var maxX = Math.max(ur.getDouble(0), lr.getDouble(0))
                            var minY = Math.min(ll.getDouble(1), lr.getDouble(1))
                            var maxY = Math.max(ul.getDouble(1), ur.getDouble(1))
                            var prjWgs84: CoordinateProjector? = projector
                            // Reprojects only when the projection is not already longlat and a
                            // projector was given; otherwise the corner values are used as they
                            // are. The shared _pt array is copied out after each call.
                            if (!prj.contains("proj=longlat") && prjWgs84 != null) {
                                val _pt = DoubleArray(2)
                                prjWgs84.transformCoordinates(prj, minX, minY, _pt, true)
                                minX = _pt[0]
                                minY = _pt[1]
                                prjWgs84.transformCoordinates(prj, maxX, maxY, _pt, true)
                                maxX = _pt[0]
                                maxY = _pt[1]
                            }

                            return geo.BoundingBox(maxY, maxX, minY, minX)
                        } catch (e: Exception) {
                            AppLogs.logException(e)
                        }

                    }
                }
            } catch (e: JSONException) {
                AppLogs.logException(e)
            } catch (e: NumberFormatException) {
                AppLogs.logException(e)
            }

            return geo.BoundingBox.empty()
        }

    override fun getExtraJson(): String? {
            // Returns null early only when there is no srs and the info needs no RGB expansion;
            // with both srs and gdalInfo null the check fails and "{}" is returned.
            if (srs == null && gdalInfo?.let { !it.needsRgbExpand() } == true) {
                return null
            }
            val jo = JSONObject()
            try {
                srs?.let {
                    jo.put("s_srs", it)
                }
                gdalInfo?.let {
                    if (it.needsRgbExpand()) {
                        jo.put("nRGBExpand", 3)
                    }
                }
                return jo.toString()
            } catch (e: JSONException) {
                AppLogs.logException(e)
            }

            return null
        }

    override fun getSize(): Point? {
            try {
                gdalInfo?.getInfoJson()?.apply {
                    if (has("size")) {
                        getJSONArray("size")?.let { ja ->
                            Point().also {
                                // Sizes are read as doubles and truncated, e.g. 1024.7 becomes
                                // 1024; a missing "size" key gives null.
                                it.x = ja.getDouble(0).toInt()
                                it.y = ja.getDouble(1).toInt()
                                return it
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                AppLogs.logException(e)
            }

            return null
        }

    override fun getStatus(): ProviderFactory.Option = info

    /**
     * gdalInfo must be set before subtitle is read, because without a .prj file subtitle takes
     * proj4 from it. Reading subtitle here fills proj4 before bounds or extraJson are used.
     */
    init {
        gdalInfo = parser.getInfoFor(gdal, mapFile)
        if (proj4 == null) {
            getSubtitle()
        }
        // No parse result gives a failed option with a fixed message, a result that carries a
        // message gives a failed option with that text, and anything else gives the default
        // option.
        info = gdalInfo?.let { wInfo ->
            if (wInfo.hasMessage()) {
                ProviderFactory.Option(false, wInfo.getMessage())
            } else {
                ProviderFactory.Option()
            }
        } ?: ProviderFactory.Option(false, "Could not retrieve info!")
    }
}
