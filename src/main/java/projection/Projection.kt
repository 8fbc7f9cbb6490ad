/*
 * Converts between latitude/longitude and projected x, y, filling a caller-supplied object and
 * returning it.
 */
package projection

import geo.GeoPoint
import geo.PointD

/**
 * The projection the map's tiles are drawn in: WGS84 degrees to its metres and back.
 */
interface Projection {

    fun project(lat: Double, lon: Double, out: PointD): PointD

    fun toGeoPoint(x: Double, y: Double, reuse: GeoPoint): GeoPoint
}
