/*
 * Builds a small Mapsforge binary map so that map tests have real data to open. writeMap encodes
 * each zoom-12 tile that the box touches, each holding the same closed way. It puts five-byte tile
 * offsets in front of that data to form the single sub-file, then writes a header that points at
 * it. The vbeU, vbeS and str helpers supply the variable-length numbers and strings that both
 * parts use.
 */
package com.miberen.mapapp

import org.mapsforge.core.util.MercatorProjection
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Mapsforge .map files that the tests write themselves (no map writer is served).
 */
object TestMaps {

    /**
     * A lake covering 45.0-45.1 N, 75.1-75.0 W, with the comment "Test lake".
     */
    fun writeLake(file: File) = writeMap(file, 45.0, -75.1, 45.1, -75.0, "Test lake")

    /**
     * Writes a Mapsforge map (format 3) with one zoom interval (base 12, zooms 8-16) whose every
     * tile holds the box as one closed way tagged natural=water.
     */
    private fun writeMap(file: File, s: Double, w: Double, n: Double, e: Double, comment: String) {
        val z: Byte = 12
        val x0 = MercatorProjection.longitudeToTileX(w, z); val x1 = MercatorProjection.longitudeToTileX(e, z)
        // Tile Y grows southward, so the north edge gives the first row and the south edge gives
        // the last.
        val y0 = MercatorProjection.latitudeToTileY(n, z); val y1 = MercatorProjection.latitudeToTileY(s, z)
        val micro = { d: Double -> (d * 1e6).roundToInt() }
        val tiles = ByteArrayOutputStream()
        val offsets = mutableListOf<Long>()
        val count = (x1 - x0 + 1) * (y1 - y0 + 1)
        for (ty in y0..y1) for (tx in x0..x1) {
            // Each offset counts from the sub-file start, past an index of five bytes per tile;
            // with two tiles, the first tile's data begins at 10.
            offsets.add(5L * count + tiles.size())
            val lat0 = MercatorProjection.tileYToLatitude(ty.toLong(), z); val lon0 = MercatorProjection.tileXToLongitude(tx.toLong(), z)
            val way = ByteArrayOutputStream().apply {
                write(0xFF); write(0xFF); write(0x51); vbeU(0); write(0); vbeU(1); vbeU(5)
                val pts = listOf(n to w, n to e, s to e, s to w, n to w)
                var (pl, po) = micro(lat0) to micro(lon0)
                // Points are delta-coded in microdegrees: the first from the tile's north-west
                // corner, and each later one from the point before it.
                for ((la, lo) in pts) { vbeS(micro(la) - pl); vbeS(micro(lo) - po); pl = micro(la); po = micro(lo) }
            }
            tiles.apply { vbeU(0); vbeU(1); repeat(8) { vbeU(0); vbeU(0) }; vbeU(0); vbeU(way.size()); write(way.toByteArray()) }
        }
        val sub = ByteArrayOutputStream().apply {
            for (o in offsets) for (shift in 32 downTo 0 step 8) write((o shr shift).toInt() and 0xFF)
            write(tiles.toByteArray())
        }.toByteArray()
        fun header(start: Long): ByteArray {
            val bytes = ByteArrayOutputStream()
            java.io.DataOutputStream(bytes).apply {
                writeInt(3); writeLong(start + sub.size); writeLong(System.currentTimeMillis())
                writeInt(micro(s)); writeInt(micro(w)); writeInt(micro(n)); writeInt(micro(e)); writeShort(256)
                str("Mercator"); writeByte(0x08); str(comment); writeShort(0); writeShort(1); str("natural=water")
                writeByte(1); writeByte(12); writeByte(8); writeByte(16); writeLong(start); writeLong(sub.size.toLong())
            }
            return "mapsforge binary OSM".toByteArray() + java.nio.ByteBuffer.allocate(4).putInt(bytes.size()).array() + bytes.toByteArray()
        }
        // header(0) is built only to learn the header's length. That length does not depend on the
        // start value, since both values are written as fixed eight-byte longs, so the sub-file
        // begins right after the real header.
        file.writeBytes(header(header(0).size.toLong()) + sub)
    }

    private fun java.io.OutputStream.vbeU(v: Int) {
        var a = v
        // Seven bits per byte, low group first, with 0x80 set on every byte but the last: 300 is
        // written as 0xAC 0x02.
        while (a > 0x7F) { write((a and 0x7F) or 0x80); a = a ushr 7 }
        write(a)
    }

    private fun java.io.OutputStream.vbeS(v: Int) {
        var a = abs(v)
        // Like vbeU, but the last byte keeps 6 value bits plus 0x40 as the sign: -100 is written
        // as 0xE4 0x40.
        while (a > 0x3F) { write((a and 0x7F) or 0x80); a = a ushr 7 }
        write(a or if (v < 0) 0x40 else 0)
    }

    private fun java.io.DataOutputStream.str(t: String) = t.toByteArray().let { vbeU(it.size); write(it) }
}
