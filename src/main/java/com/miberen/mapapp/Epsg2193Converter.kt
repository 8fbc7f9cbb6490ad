package com.miberen.mapapp

/**
 * NZGD2000 / New Zealand Transverse Mercator 2000 (easting, northing) to WGS84, through the
 * app-wide [CoordinateProjector].
 */
class Epsg2193Converter : PointFilter by ProjectedPointTransformer("EPSG:2193", 2193)
