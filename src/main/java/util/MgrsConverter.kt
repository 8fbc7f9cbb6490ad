package util

/**
 * WGS84 positions as MGRS text, e.g. "18T VR 45454 30011": grid zone, 100 km square and the
 * easting and northing within it, truncated to the metre.
 */
class MgrsConverter {

    /**
     * @throws IllegalArgumentException outside 80°S to 84°N.
     */
    fun convert(lat: Double, lon: Double): String {
        val p = UtmConverter.project(lat, lon)
        val e = p.easting.toLong()
        val n = p.northing.toLong()
        val column = COLUMNS[p.zone % 3][(e / 100000).toInt() - 1]
        val row = ROWS[((n / 100000) % 20 + if (p.zone % 2 == 0) 5 else 0).toInt() % 20]
        return "%d%c %c%c %05d %05d".format(p.zone, p.band, column, row, e % 100000, n % 100000)
    }

    private companion object {
        val COLUMNS = arrayOf("STUVWXYZ", "ABCDEFGH", "JKLMNPQR")
        const val ROWS = "ABCDEFGHJKLMNPQRSTUV"
    }
}
