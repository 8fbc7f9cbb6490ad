/*
 * Parses the GDAL source info that the warp factory reports for the map file, once, at
 * construction. Status, pixel size, bounds, subtitle and extra JSON are all derived from that
 * parsed info's JSON. JSON errors are logged and turned into null or default values instead of
 * being thrown.
 */
package com.miberen.mapapp

import android.content.Context
import android.graphics.Point
import geo.BoundingBox
import java.io.File
import org.json.JSONException
import org.json.JSONObject
import util.Logger

/**
 * Support for warped images.
 *
 * @param ctx a context
 */
class WarpMapSource(
    ctx: Context, warpFactory: AGDLWarpFactory, mapFile: File
) : MapItem() {

    private val boundsParser = BoundsFactory(ctx.applicationContext)
    private val initResult: ProviderFactory.Option
    private var srs: String? = null
    private var info: GdalInfo?

    init {
        info = GdalDefsInstaller.parseSourceInfo(warpFactory.getSourceInfo(mapFile.absolutePath))
        // Must run after info is assigned because it reads info; it fills srs, which getExtraJson
        // needs and which is set nowhere else.
        getSubtitle()
        // A null info and an info that reports an error both give a failed Option; only otherwise
        // is the default Option used.
        if (info == null) {
            initResult = ProviderFactory.Option(false, "Could not retrieve info!")
        } else if (info!!.hasError()) {
            initResult = ProviderFactory.Option(false, info!!.getErrorMessage())
        } else {
            initResult = ProviderFactory.Option()
        }
    }

    override fun getStatus(): ProviderFactory.Option {
        return initResult
    }

    override fun getSize(): Point? {
        try {
            val json = info?.getJson()
            if (json != null && json.has("size")) {
                val size = json.getJSONArray("size")
                // The size values are read as doubles and truncated toward zero, so [1024.7,
                // 768.2] gives Point(1024, 768).
                return Point(size.getDouble(0).toInt(), size.getDouble(1).toInt())
            }
        } catch (e: JSONException) {
            Logger.i(e)
        }
        return null
    }

    override fun getBounds(): BoundingBox? {

        try {
            info?.getJson()?.let { return boundsParser.parseBounds(it) }
        } catch (e1: JSONException) {
            Logger.i(e1)
        } catch (e1: NumberFormatException) {
            Logger.i(e1)
        }

        // Missing info or a failure parsing the bounds falls back to the default box.
        return BoundingBox.createDefault()
    }

    override fun getSubtitle(): String? {

        try {
            val json = info?.getJson()
            if (json != null && json.has("s_srs")) {
                srs = json.getString("s_srs")
                return srs
            }
        } catch (e: JSONException) {
            Logger.i(e)
        }

        return null
    }

    override fun getExtraJson(): String? {
        // JSON is built when there is an SRS, when info is missing, or when RGB expansion is
        // needed; with null info and no SRS the result is "{}".
        if (srs != null || info == null || info!!.needsRgbExpand()) {
            try {
                val json = JSONObject()
                srs?.let { json.put("s_srs", it) }
                if (info?.needsRgbExpand() == true) json.put("nRGBExpand", 3)

                return json.toString()
            } catch (e: JSONException) {
                Logger.i(e)
            }
        }
        return null
    }
}
