/*
 * Implements CoordinateProjector on top of ProjUtilGDAL. transformCoordinates routes between WGS84
 * (EPSG 4326) and a target spec in either direction, and registry lookups supply names and support
 * checks. The private constructor is handed to the companion PrefsBase.
 */
package com.miberen.mapapp

import android.content.Context

class GdalCrsTransformer : CoordinateProjector {

    private val projUtil: ProjUtilGDAL

    private val initialized = true

    private constructor(context: Context) : super() {
        projUtil = ProjUtilGDAL(context)
    }

    override fun transform(fromSpec: String?, toSpec: String?, x: Double, y: Double, reuse: DoubleArray) {
        // When ProjUtilGDAL returns null, reuse keeps its old values.
        projUtil.transform(fromSpec, toSpec, x, y)?.also {
            reuse[0] = it[0]
            reuse[1] = it[1]
        }
    }

    override fun transformCoordinates(toSpec: String, frmLon: Double, frmLat: Double, reuse: DoubleArray, inverse: Boolean) {
        val WGS84 = epsgSpec(4326)
        transform(if (inverse) toSpec else WGS84,
                if (inverse) WGS84 else toSpec, frmLon, frmLat, reuse)
    }

    override fun getName(srid: Int): String? = projUtil.registryEntry(srid)?.first

    /**
     * Only entries whose definition starts with "+proj=longlat" count, and an unknown srid gives
     * false.
     */
    override fun isSupported(srid: Int): Boolean = projUtil.registryEntry(srid)?.second?.startsWith("+proj=longlat") == true

    companion object : PrefsBase<CoordinateProjector>(::GdalCrsTransformer)
}
