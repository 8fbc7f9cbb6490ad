package db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.miberen.mapapp.ItemActions
import com.miberen.mapapp.ItemDbListener
import com.miberen.mapapp.PrefsBase
import model.ExportJob
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The waypoints database. Listeners hear of every stored and deleted waypoint.
 */
class WaypointDatabase private constructor(ctx: Context) : SQLiteOpenHelper(ctx, "waypoints.db", null, 1) {

    private val listeners = CopyOnWriteArrayList<ItemDbListener>()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE waypoints (_id INTEGER PRIMARY KEY, name TEXT, lat REAL, lon REAL, time INTEGER, type INTEGER, activity TEXT, descr TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun addListener(l: ItemDbListener) {
        listeners.addIfAbsent(l)
    }

    fun removeListener(l: ItemDbListener) {
        listeners.remove(l)
    }

    /**
     * Stores [wp] under its id, replacing what was stored there, or under a new id that it is given
     * when it has none.
     *
     * @return the waypoint's id
     */
    fun storeWaypoint(wp: ExportJob): Long {
        val values = ContentValues().apply {
            if (wp.id >= 0) put("_id", wp.id)
            put("name", wp.name)
            put("lat", wp.latitude)
            put("lon", wp.longitude)
            put("time", wp.time)
            put("type", wp.type)
            put("activity", wp.activity)
            put("descr", wp.description)
        }
        wp.id = writableDatabase.insertWithOnConflict("waypoints", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        listeners.forEach { it.onItemsChanged(ItemActions.ItemType.WAYPOINT, longArrayOf(wp.id)) }
        return wp.id
    }

    /** The stored waypoint [id], or null. */
    fun getWaypoint(id: Long): ExportJob? =
        readableDatabase.query("waypoints", arrayOf("name", "lat", "lon", "time", "type", "activity", "descr"),
            "_id=?", arrayOf(id.toString()), null, null, null).use {
            if (!it.moveToFirst()) return null
            ExportJob(it.getString(0), it.getDouble(1), it.getDouble(2), it.getLong(3), it.getInt(4)).apply {
                this.id = id
                activity = it.getString(5)
                description = it.getString(6)
            }
        }

    /** Every stored waypoint, by id. */
    fun getWaypoints(): List<ExportJob> =
        readableDatabase.query("waypoints", arrayOf("_id"), null, null, null, null, "_id").use {
            val ids = ArrayList<Long>()
            while (it.moveToNext()) ids.add(it.getLong(0))
            ids
        }.mapNotNull { getWaypoint(it) }

    fun deleteWaypoints(ids: LongArray) {
        for (id in ids) writableDatabase.delete("waypoints", "_id=?", arrayOf(id.toString()))
        listeners.forEach { it.onItemsDeleted(ItemActions.ItemType.WAYPOINT, ids) }
    }

    companion object : PrefsBase<WaypointDatabase>(::WaypointDatabase)
}
