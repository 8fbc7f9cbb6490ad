/*
 * Converts between coordinate systems by EPSG code and splits their registry names. Subclasses do
 * the transforming and naming, while the shared helpers build the spec text, choose the direction
 * of a transform and pull parts out of a name. Creating any projector makes it the one getInstance
 * returns, and getInstance throws until one exists.
 */
package com.miberen.mapapp

import android.content.Context
import kotlin.math.abs

/**
 * Registry of coordinate reference systems by EPSG code: transforms between them and names them.
 *
 * The app-wide instance is the one the layer provider creates as its data source; each new
 * projector becomes the instance that [getInstance] returns.
 */
abstract class CoordinateProjector {

    init {
        // This runs in the base constructor, so the instance is published before a subclass's own
        // fields are initialised.
        current = this
    }

    /**
     * Transforms x/y from the system [fromSpec] into [toSpec] and writes x to reuse[0] and y to
     * reuse[1].
     */
    abstract fun transform(fromSpec: String?, toSpec: String?, x: Double, y: Double, reuse: DoubleArray)

    /**
     * Transforms WGS84 longitude/latitude into [toSpec], or back from it when [inverse] is set.
     */
    abstract fun transformCoordinates(toSpec: String, frmLon: Double, frmLat: Double, reuse: DoubleArray, inverse: Boolean)

    /**
     * The registry's name of the system, e.g. "WGS 84 / UTM zone 18N", or null if unknown.
     */
    protected abstract fun getName(srid: Int): String?

    /**
     * Whether the system is known and geographic, so that its positions are latitude/longitude.
     */
    abstract fun isSupported(srid: Int): Boolean

    /**
     * The part before " / ", the geographic system of a projected one ("WGS 84").
     */
    fun getPrimaryName(srid: Int): String? = getName(srid)?.substringBefore(" / ")

    /**
     * The part after " / ", the projection ("UTM zone 18N"); null for a geographic system.
     */
    fun getSecondaryName(srid: Int): String? = getName(srid)?.let { if (it.contains(" / ")) it.substringAfter(" / ") else null }

    /**
     * The area of use; the registry used here holds none.
     */
    open fun getAreaName(srid: Int): String? = null

    /**
     * For a name without " / " the secondary part is null, so the whole name is returned.
     */
    fun getShortName(ctx: Context, srid: Int): String? = getSecondaryName(srid) ?: getPrimaryName(srid)

    fun epsgSpec(srid: Int): String = "EPSG:$srid"

    /**
     * Transforms WGS84 longitude/latitude x/y into [srid]. With [autoProject] the direction follows
     * the values: a pair outside the geographic range is taken as [srid] coordinates and brought
     * back to WGS84 longitude/latitude. Without [doThrow] a failure leaves [out] unchanged.
     */
    fun transform(srid: Int, x: Double, y: Double, out: DoubleArray, doThrow: Boolean = true, autoProject: Boolean = false) {
        try {
            // Example: x 500000, y 5800000 with autoProject exceeds the lon/lat range, so the pair
            // is inverted to WGS84; without autoProject the direction is always forward.
            transformCoordinates(epsgSpec(srid), x, y, out, autoProject && (abs(x) > 180 || abs(y) > 90))
        } catch (e: Exception) {
            if (doThrow) throw e
        }
    }

    companion object {
        /**
         * Volatile, so a projector created on one thread is seen by getInstance on another.
         */
        @Volatile
        private var current: CoordinateProjector? = null

        @JvmStatic
        fun getInstance(): CoordinateProjector = current ?: throw IllegalStateException("No CoordinateProjector created yet")

        @JvmStatic
        fun instance(): CoordinateProjector = getInstance()

        /**
         * The number in an EPSG code's text ("4326"), or null.
         */
        @JvmStatic
        fun parseNumber(text: String): Int? = text.trim().toIntOrNull()
    }
}
