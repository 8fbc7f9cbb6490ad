package wms

/**
 * The WMS versions of GetMap requests: 1.3.0 names the projection CRS (and takes EPSG:4326 boxes in
 * latitude, longitude order), 1.1.1 names it SRS (boxes always in x, y order).
 *
 * @param version the VERSION parameter.
 */
enum class WmsVersion(val version: String) {
    V1_1_1("1.1.1"),
    V1_3_0("1.3.0")
}
