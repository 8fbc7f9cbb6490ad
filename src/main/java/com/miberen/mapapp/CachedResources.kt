/*
 * Keeps string values keyed by a cache id in one SQLite table, opened for writing when an instance
 * is built. Reads and writes both go through queryRows, which returns rows newest first by _id. So
 * getCachedValue sees the latest row for an id, and putCachedValue picks update or insert by
 * whether any row matches. Instances come only from the companion, whose creator is the sole
 * caller of the private constructor.
 */
package com.miberen.mapapp

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import util.Logger

/**
 * A simple cache of string values, stored in a database.
 */
class CachedResources private constructor(ctx: Context) {

    /**
     * The application context is kept rather than the one passed in, so the cache does not hold on
     * to an activity.
     */
    private val appContext: Context = ctx.applicationContext
    /**
     * The database is opened once, at construction, and is shared by every query and write of this
     * instance.
     */
    private val database = CacheDbHelper(appContext).writableDatabase

    /**
     * Returns the value of the cached entry.
     *
     * @param uniqueCacheId The id of the cached entry.
     * @return The value.
     */
    fun getCachedValue(uniqueCacheId: String): String? {
        // Rows are ordered by _id descending, so when several rows share an id the most recently
        // inserted one wins; no match or a failed query gives null.
        return queryRows("cacheId=?", arrayOf(uniqueCacheId), null, null).firstOrNull()?.value
    }

    /**
     * Sets/updates the cached entry.
     *
     * @param uniqueCacheId The id of the cached entry.
     * @param value The value to cache.
     */
    fun putCachedValue(uniqueCacheId: String, value: String) {
        val cvs = ContentValues()
        cvs.put("value", value)
        cvs.put("lastUpdate", System.currentTimeMillis())

        // If matching rows exist, all of them get the new value and timestamp; otherwise a row is
        // inserted, and only then is cacheId added to the values.
        val rows = queryRows("cacheId=?", arrayOf(uniqueCacheId), null, null)
        if (rows.isNotEmpty()) {
            database.update("cached", cvs, "cacheId=?", arrayOf(uniqueCacheId))
        } else {
            cvs.put("cacheId", uniqueCacheId)
            database.insert("cached", "_id", cvs)
        }
    }


    private fun queryRows(
        selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?, limit: String?
    ): List<CacheEntry> {
        val results = ArrayList<CacheEntry>()

        // The "_id DESC" default is what makes firstOrNull in getCachedValue pick the newest row.
        val orderby = sortOrder ?: "_id DESC"
        try {
            val c = database.query(
                "cached",
                arrayOf("_id", "cacheId", "value", "lastUpdate"), selection,
                selectionArgs, null, null, orderby, limit
            ) ?: return results
            // use closes the cursor even when reading a column throws.
            c.use { ca ->
                while (ca.moveToNext()) {
                    val entry = CacheEntry()

                    entry.id = ca.getLong(ca.getColumnIndex("_id"))
                    entry.cacheId = ca.getString(ca.getColumnIndex("cacheId"))
                    entry.value = ca.getString(ca.getColumnIndex("value"))
                    entry.lastUpdate = ca.getLong(ca.getColumnIndex("lastUpdate"))

                    results += entry
                }
            }
        } catch (e: Exception) {
            // The exception is logged and swallowed, so callers get whatever rows were read before
            // it, possibly none.
            Logger.i(e)
        }

        return results
    }

    /**
     * Holder for one row; -1 and null are the values of fields a row did not fill.
     */
    class CacheEntry {
        var id: Long = -1
        var cacheId: String? = null
        var value: String? = null
        var lastUpdate: Long = -1
    }

    companion object : PrefsBase<CachedResources>(creator = { ctx -> CachedResources(ctx) })

    /**
     * Schema version 1; onCreate builds the "cached" table with an autoincrement _id, a required
     * cacheId, a nullable value and a lastUpdate time in milliseconds.
     */
    private class CacheDbHelper(ctx: Context) : SQLiteOpenHelper(ctx, "cached_resources.db", null, 1) {

        companion object DbCompanion

        override fun onCreate(db: SQLiteDatabase) {
            val sb = StringBuilder("CREATE TABLE IF NOT EXISTS ")
            sb.append("cached")
            sb.append(" (")
            sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
                .append("cacheId").append(" TEXT NOT NULL, ")
                .append("value").append(" TEXT,")
                .append("lastUpdate").append(" INTEGER")
            sb.append(");")
            db.execSQL(sb.toString())
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
    }
}
