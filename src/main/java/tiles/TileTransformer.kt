/*
 * Remaps the tile image row by row; each row is copied whole, so only the vertical axis moves.
 */
package tiles

import android.graphics.Bitmap
import com.miberen.mapapp.TileMath

/**
 * Fits the image of a tile's box in EPSG:4326, whose rows are even steps of latitude (as a WMS
 * server draws it), onto the EPSG:3857 tile, whose rows are even steps of Mercator y: each row of
 * the tile takes the image row at its latitude.
 */
class TileTransformer {

    private val tileMath = TileMath()

    fun transform(src: Bitmap, x: Long, y: Long, zoom: Int): Bitmap {
        val w = src.width
        val h = src.height
        // The north and south edges are the latitudes of tile index y and y + 1.
        val north = tileMath.tileIndexToLat(y, zoom, 256)
        val south = tileMath.tileIndexToLat(y + 1, zoom, 256)
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val row = IntArray(w)
        for (r in 0 until h) {
            // Row r is sampled at its centre, (r + 0.5)/h of the way down the tile, in 256-pixel
            // units.
            val lat = tileMath.tileYToLat((y + (r + 0.5) / h) * 256, zoom, 256)
            // The row's latitude as a fraction of the north–south span picks the source row, e.g.
            // halfway in latitude on a 256-row image picks row 128; the clamp keeps edge rows
            // inside the image.
            val srcRow = ((north - lat) / (north - south) * h).toInt().coerceIn(0, h - 1)
            src.getPixels(row, 0, w, 0, srcRow, w, 1)
            out.setPixels(row, 0, w, 0, r, w, 1)
        }
        return out
    }
}
