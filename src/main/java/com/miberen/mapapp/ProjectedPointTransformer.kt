package com.miberen.mapapp

/**
 * Transforms coordinates of the given projection via the projection registry into geo points.
 */
internal class ProjectedPointTransformer(private val sourceCrsName: String, private val targetProjectionId: Int) : PointFilter {
    private val projectionRegistry = CoordinateProjector.instance()
    private val reusableCoords = DoubleArray(2)
    override fun accept(x: Double, y: Double, reuseGP: geo.GeoPoint): Boolean {
        // Writes the result into reusableCoords, overwritten on every call.
        projectionRegistry.transform(targetProjectionId, x, y, reusableCoords, true, true)
        // lat/lon
        reuseGP.setLatLon(reusableCoords[1], reusableCoords[0])
        // Every point is accepted.
        return true
    }
}
