/*
 * Base for raster map files read through GDAL. initialize reads an optional source SRS and an
 * RGB-expansion setting from the file config's extra JSON, then creates the AGDL reader.
 * getMapInfo builds map metadata with that reader, and getRenderer lazily builds a single
 * GdalTileExporter for the local file. Bounds always read as empty.
 */
package com.miberen.mapapp

import util.Logger
import geo.BoundingBox
import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.File

abstract class GdalRasterLayer : FileMapLayer() {

    companion object

    private var gdalReader: AGDL? = null
    private var tileExporter: GdalTileExporter? = null

    private var srs: String? = null
    private var expandRgb: Boolean = false

    override var fileExtension: String? = ".jpg"
        protected set

    private val mapTypeLabel = "GDAL Raster Map"

    override var bounds: BoundingBox
        get() = BoundingBox.empty()
        /**
         * Assignments are ignored, so bounds stays empty whatever callers set.
         */
        protected set(value) {}

    private fun initGdal(context: Context) {
        gdalReader = AGDL(context)
    }

    override fun getRenderer(ctx: Context): DownloadController? {
        // Double-checked creation: only the first caller inside the lock builds the exporter,
        // using the srs read in initialize, so later srs changes never reach it. A missing local
        // file throws only while no exporter exists yet.
        if (tileExporter == null) {
            synchronized(this@GdalRasterLayer) {
                val file = localMapFile ?: throw IllegalStateException("Local map file must not be null !!")
                if (tileExporter == null) tileExporter = GdalTileExporter(ctx, file, tileSize, srs)
            }
        }
        return tileExporter
    }

    /**
     * @param ctx application context
     * @param initConfig the config used to initialize from
     */
    override fun initialize(ctx: Context, initConfig: InitConfig, errorReport: ErrorReporter?) {
        super.initialize(ctx, initConfig, errorReport)

        (initConfig as FileInitConfig).extraJson?.let {
            try {
                with(JSONObject(it)) {
                    if (has("s_srs")) {
                        srs = getString("s_srs")
                    }
                    if (has("nRGBExpand")) {
                        expandRgb = getInt("nRGBExpand") > 0
                    }
                }
            } catch (e: JSONException) {
                Logger.error(e)
            }
        }

        if (gdalReader == null) {
            initGdal(ctx)
        }
    }

    override fun getMapInfo(ctx: Context, mapFile: File, projectionRegistry: CoordinateProjector): MapInfo {
        if (gdalReader == null) {
            initGdal(ctx.applicationContext)
        }
        return GdalMapInfo(ctx, gdalReader!!, mapFile, projectionRegistry)
    }
}
