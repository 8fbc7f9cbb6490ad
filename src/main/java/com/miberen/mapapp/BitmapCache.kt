package com.miberen.mapapp

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import util.log

import java.io.IOException
import java.io.InputStream
import kotlin.math.pow

/**
 * A utility around tiled maps stored in MBTiles SQLite databases.
 */
class BitmapCache {

    /**
     * Get the requested bitmap out of the given database.
     *
     * @param tx The x coordinate of the tile.
     * @param ty The y coordinate of the tile.
     * @param zoom The zoom-level.
     * @return A *Bitmap* or 'null'.
     */
    fun getTileBitmap(db: SQLiteDatabase, tx: Long, ty: Long, zoom: Int): Bitmap? {
        // Returns null both when no tile is stored and when the stored bytes cannot be decoded as
        // an image.
        val tileBytes: ByteArray = getTileBytes(db, tx, ty, zoom) ?: return null
        return BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.size)
    }

    /**
     * Gets the bitmap for the given map tile.
     */
    fun getTileBitmapFor(db: SQLiteDatabase, mbTileKey: MapTile): Bitmap? {
        return getTileBitmap(db, mbTileKey.x, mbTileKey.y, mbTileKey.zoom)
    }

    /**
     * Reads a tile's bytes out of the given sqlite database *db*.
     *
     * @param tx The x coordinate.
     * @param ty The y coordinate.
     * @param zoom The zoom-level.
     * @return The byte array of the bitmap or 'null' if none was found.
     */
    fun getTileBytes(db: SQLiteDatabase, tx: Long, ty: Long, zoom: Int): ByteArray? {
        // queryTileBytes expects an already flipped row, so the flip happens here and must not be
        // repeated by callers.
        return queryTileBytes(db, tx, flipRow(ty, zoom), zoom)
    }

    /**
     * Use the supplied vars to query the byte data.
     *
     * @param column The column on the sqlite grid.
     * @param row The row on the sqlite grid.
     * @param zoom The zoom level
     * @return The bytes or 'null' if no row was returned.
     */
    fun queryTileBytes(db: SQLiteDatabase, column: Long, row: Long, zoom: Int): ByteArray? {
        val c = db.rawQuery("select tile_data from tiles where tile_column=? AND tile_row=? AND zoom_level=?",
            arrayOf(column.toString(), row.toString(), Integer.toString(zoom)))
        // The cursor is closed even if reading throws. If several rows match, only the first is
        // read.
        return c.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getBlob(cursor.getColumnIndexOrThrow("tile_data"))
            } else null
        }
    }

    /**
     * Converts the given tile coordinates to MBTiles coordinates, whose row is flipped.
     *
     * @param ty The y value to flip
     * @param zoom The current zoom-level
     */
    fun toTileCoords(tx: Long, ty: Long, zoom: Int): MBTileCoords {
        return MBTileCoords(tx, flipRow(ty, zoom), zoom)
    }

    data class MBTileCoords(val tx: Long, val ty: Long, val z: Int)

    fun toTileCoords(mapTile: MapTile): MBTileCoords {
        return toTileCoords(mapTile.x, mapTile.y, mapTile.zoom)
    }

    /**
     * Flip the ty value of the given [row].
     */
    fun flipRow(row: Long, zoom: Int): Long {
        // MBTiles counts rows from the bottom, so the row is mirrored within the 2^zoom rows of
        // the level. Example: zoom 2 has 4 rows, so row 0 becomes 3 and row 3 becomes 0. Flipping
        // twice gives back the input.
        return (2.0.pow(zoom).toLong() - row - 1)
    }

    fun countTiles(db: SQLiteDatabase) : Long {
        var count = 0L
        try {
            // Any query error is only logged, so callers see 0 tiles rather than an exception.
            db.rawQuery("SELECT COUNT(*) FROM tiles", null).use { c ->
                if (c.moveToFirst()) {
                    count = c.getLong(0)
                }
            }
        } catch (e: Exception) {
            e.log()
        }
        return count
    }

    /**
     * Reads the given bitmap from the given inputstream and saves it as key in the cache.
     *
     * @param key The key
     * @param tileBmpInputStream The inputstream
     * @return The number of bytes written.
     */
    @Throws(IOException::class)
    fun saveTileStream(db: SQLiteDatabase, key: MapTile, tileBmpInputStream: InputStream): Int {
        val tileBytes = tileBmpInputStream.readBytes()
        return saveTileData(db, key, tileBytes)
    }

    /**
     * Save the data as a tile in the cache.
     */
    fun saveTileData(db: SQLiteDatabase, key: MapTile, tileData: ByteArray): Int {
        val totalWritten = tileData.size

        // The row is flipped before storing, so tiles saved here are found by getTileBytes and
        // hasTile.
        val mbTileCoords = toTileCoords(key)
        val values = ContentValues()
        values.put("zoom_level", mbTileCoords.z)
        values.put("tile_column", mbTileCoords.tx)
        values.put("tile_row", mbTileCoords.ty)
        values.put("tile_data", tileData)

        try {
            db.beginTransaction()
            try {
                // A tile that collides on a unique constraint is replaced rather than rejected, so
                // saving the same tile twice overwrites it.
                db.insertWithOnConflict("tiles", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            e.log()
        }
        // This is the input size even when the insert failed, because errors are only logged.
        return totalWritten
    }

    /**
     * Check if a tile exists for the given coordinates.
     */
    fun hasTile(db: SQLiteDatabase, tx: Long, ty: Long, zoom: Int): Boolean {
        var hasIt = false
        val mbTileCoords = toTileCoords(tx, ty, zoom)
        // The argument order must match the placeholders: zoom, then column, then row.
        val args = arrayOf(mbTileCoords.z.toString(), mbTileCoords.tx.toString(), mbTileCoords.ty.toString())

        try {
            // A failing query is logged and reported as "no tile".
            db.rawQuery("SELECT 1 FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?", args).use { c ->
                hasIt = c.moveToFirst()
            }
        } catch (e: Exception) {
            e.log()
        }
        return hasIt
    }
}
