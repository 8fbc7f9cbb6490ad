/*
 * Opens the MBTiles file named by the init config, creating the metadata and tiles tables and the
 * unique tile index if they are missing, and reads the bounds entry into a box. The inherited
 * database field is set only at the end of initialize, so isAvailable turns true only after a
 * successful open. Subclasses decide coverage through isWithinBounds.
 */
package com.miberen.mapapp

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import geo.BoundingBox

/**
 * A layer whose tiles are rows of an MBTiles database: the file at the config's cache path, made
 * with the MBTiles tables if it does not exist. Its bounds come from the "bounds" metadata
 * (west,south,east,north).
 */
abstract class BaseTileSource : TiledMapLayer() {

    /**
     * Kept as the application context, so no activity is held.
     */
    private var context: Context? = null
    private var bounds: BoundingBox? = null

    fun getContext(): Context? = context

    /**
     * The database's bounds, or null if it names none.
     */
    fun getBounds(): BoundingBox? = bounds

    /**
     * False before initialize and when the path was missing.
     */
    fun isAvailable() = database != null

    abstract fun isWithinBounds(tileX: Long, tileY: Long, zoomLevel: Int): Boolean

    override fun initialize(ctx: Context, initConfig: InitConfig, reporter: ErrorReporter?) {
        super.initialize(ctx, initConfig, reporter)
        context = ctx.applicationContext
        val path = initConfig.cachePath
        // Without a path the error goes to the reporter, if there is one, and the layer stays
        // unavailable.
        if (path == null) {
            reporter?.reportError("An error occurred", "The path to the MBTiles file is not set!")
            return
        }
        // Creates the file when it is missing; a path that can't be opened throws.
        val db = SQLiteDatabase.openOrCreateDatabase(path, null)
        db.execSQL("CREATE TABLE IF NOT EXISTS metadata (name TEXT, value TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
        // The unique index allows one tile per zoom, column and row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS tile_index ON tiles (zoom_level, tile_column, tile_row)")
        db.rawQuery("SELECT value FROM metadata WHERE name = ?", arrayOf("bounds")).use { c ->
            val v = if (c.moveToFirst()) c.getString(0)?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() } else null
            // The metadata order is west, south, east, north, and the box takes north, east,
            // south, west. The example gives north 60, east 20, south 35 and west -10.5.
            if (v != null && v.size == 4) bounds = BoundingBox(v[3], v[2], v[1], v[0])
        }
        database = db
    }
}
