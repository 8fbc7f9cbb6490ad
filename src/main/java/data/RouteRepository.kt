package data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.miberen.mapapp.PrefsBase
import geo.GeoPoint
import model.RouteInfo

/**
 * The routes database: each route's record and its points in order, with their labels.
 */
class RouteRepository private constructor(ctx: Context) : SQLiteOpenHelper(ctx, "routes.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE routes (_id INTEGER PRIMARY KEY, name TEXT)")
        db.execSQL("CREATE TABLE routepoints (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id INTEGER, lat REAL, lon REAL, label TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Stores [route] under its id, replacing what was stored there, or under a new id when it has
     * none (-1).
     *
     * @return the route's id
     */
    fun storeRoute(route: RouteInfo): Long {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val values = ContentValues().apply {
                if (route.info.getId() >= 0) put("_id", route.info.getId())
                put("name", route.name)
            }
            val id = db.insertWithOnConflict("routes", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            db.delete("routepoints", "route_id=?", arrayOf(id.toString()))
            for (p in route.points) {
                db.insert("routepoints", null, ContentValues().apply {
                    put("route_id", id)
                    put("lat", p.lat)
                    put("lon", p.lon)
                    put("label", p.getAttribute("label"))
                })
            }
            db.setTransactionSuccessful()
            return id
        } finally {
            db.endTransaction()
        }
    }

    /** The stored route [id] with its points, or null. */
    fun findRoute(id: Long): RouteInfo? {
        val args = arrayOf(id.toString())
        val name = readableDatabase.query("routes", arrayOf("name"), "_id=?", args, null, null, null).use {
            if (!it.moveToFirst()) return null
            it.getString(0)
        }
        val points = ArrayList<GeoPoint>()
        readableDatabase.query("routepoints", arrayOf("lat", "lon", "label"), "route_id=?", args, null, null, "_id").use {
            while (it.moveToNext()) {
                points.add(GeoPoint(it.getDouble(0), it.getDouble(1)).apply { it.getString(2)?.let { l -> setProperty("label", l) } })
            }
        }
        return RouteInfo(RouteInfo.Info(id, name), points)
    }

    fun deleteRoute(id: Long) {
        writableDatabase.delete("routepoints", "route_id=?", arrayOf(id.toString()))
        writableDatabase.delete("routes", "_id=?", arrayOf(id.toString()))
    }

    companion object : PrefsBase<RouteRepository>(::RouteRepository)
}
