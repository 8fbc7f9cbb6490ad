/*
 * Maps a CRS name to a PointFilter by substring, in order: three fixed names get dedicated
 * converters. Any other name containing "EPSG::" is parsed for a numeric code, and anything else
 * gives null.
 */
package com.miberen.mapapp

/**
 * Factory for coordinate transformers (CRS)
 */
object CrsFactory {

    fun createCrs(crsName: String): PointFilter? {
        when {
            crsName.contains("CRS84") -> {
                return Crs84Converter()
            }
            crsName.contains("EPSG::3857") -> {
                return Epsg3857Converter()
            }
            crsName.contains("EPSG::2193") -> {
                return Epsg2193Converter()
            }
            else -> {
                crsName.indexOf("EPSG::").also {
                    if (it != -1) {
                        // The +6 skips the six characters of "EPSG::", so "EPSG::4326" passes
                        // "4326" to parseNumber; a null parse ends in null.
                        crsName.substring(it + 6).also {
                            val code = CoordinateProjector.parseNumber(it)
                            if (code != null) {
                                return ProjectedPointTransformer(crsName, code.toInt())
                            }
                        }
                    }
                }
            }
        }
        return null
    }
}
