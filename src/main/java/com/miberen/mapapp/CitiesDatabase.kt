package com.miberen.mapapp

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.IOException
import res.StringRes
import model.ExportJob
import util.FileUtils
import util.Logger
import e0.GpxWriter

/**
 * On-device persisted table with "City" entries.
 */
class CitiesDatabase private constructor(context: Context) : DatabaseProvider {

    private val database: SQLiteDatabase

    override fun getDatabase(): SQLiteDatabase = database

    /**
     * The pre-packaged file must be copied before the helper opens it, so the helper finds an
     * existing database. If copying fails, this is only logged; the helper then creates a database
     * without tables, and countCities reports -1.
     */
    init {
        val ctx = context.applicationContext
        val f = context.getDatabasePath("cities.db")
        if (!f.exists()) {
            try {
                copyDatabaseFromAssets(ctx)
            } catch (e: IOException) {
                Logger.i(e)
            }
        }

        // When this version is higher than the stored one, onUpgrade asks for the asset again,
        // which is copied once the helper has closed the old file.
        val dbVersion = MapApp.getLayerProvider(ctx).getDbVersion()
        val sHelper = CitiesOpenHelper(ctx, dbVersion)
        var db = sHelper.readableDatabase
        if (sHelper.copyDue) {
            sHelper.close()
            try {
                copyDatabaseFromAssets(ctx)
            } catch (e: IOException) {
                Logger.i(e)
            }
            db = sHelper.readableDatabase
        }
        database = db
    }

    private fun copyDatabaseFromAssets(context: Context) {
        val asset = context.assets
        FileUtils.copy(asset.open("cities.db"), context.getDatabasePath("cities.db"))
    }

    /**
     * Export the stored "City" entries as GPX.
     *
     * @param ctx the Context
     * @param toDir the Directory to write the file to
     * @return the File with the exported GPX
     */
    fun exportCitiesGpx(ctx: Context, toDir: File): File {
        val pm = mutableListOf<ExportJob>()
        val fName = ctx.packageName + "_cities.gpx"
        val toFile = File(toDir, fName)

        val c = database.query(
            "cities",
            CitiesColumns.columns,
            null,
            null,
            null,
            null,
            null
        )
        c.use {
            while (it.moveToNext()) {
                // getColumnIndex returns -1 for a column that is not in the query, so these names
                // must be in CitiesColumns.columns.
                val lon = it.getDouble(it.getColumnIndex("lon"))
                val lat = it.getDouble(it.getColumnIndex("lat"))
                val name = it.getString(it.getColumnIndex("label"))
                // -1 is passed as the timestamp because cities have none.
                pm.add(ExportJob(name, lat, lon, -1))
            }
        }

        return GpxWriter(ctx.getString(StringRes.gpxCreator)).write(ctx, toFile, pm, fName)
    }

    /**
     * @return the number of entries in the table
     */
    fun countCities(): Long {
        try {
            // -1 stands for any failure, including a missing table.
            return database.compileStatement("SELECT COUNT(*) FROM cities").use { it.simpleQueryForLong() }
        } catch (e: Exception) {
            Logger.i(e)
        }
        return -1
    }

    /**
     * SQLiteOpenHelper implementation.
     */
    private inner class CitiesOpenHelper(context: Context, version: Int) :
        SQLiteOpenHelper(context, "cities.db", null, version) {

        var copyDue = false

        override fun onCreate(db: SQLiteDatabase) {
            // we are happy with having this pre-packaged
        }

        // on upgrade simply copy an update database file, not while this helper holds it open
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Only upgrades are handled here. SQLiteOpenHelper's default onDowngrade throws.
            if (oldVersion < newVersion) {
                copyDue = true
            }
        }
    }

    /**
     * The constructor is private, so instances are only obtained through LazyValue.getInstance.
     */
    companion object : LazyValue<CitiesDatabase, Context>(::CitiesDatabase)
}
