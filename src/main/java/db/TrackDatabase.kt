package db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.miberen.mapapp.ItemActions
import com.miberen.mapapp.ItemDbListener
import com.miberen.mapapp.PrefsBase
import geo.GeoPoint
import model.LineItem
import model.Track
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The tracks database: each track's record and its points, numbered by segment. Listeners hear of
 * every stored and deleted track.
 */
class TrackDatabase private constructor(ctx: Context) : SQLiteOpenHelper(ctx, "tracks.db", null, 1) {

    private val listeners = CopyOnWriteArrayList<ItemDbListener>()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY, name TEXT, time INTEGER, paused INTEGER)")
        db.execSQL("CREATE TABLE segments (_id INTEGER PRIMARY KEY AUTOINCREMENT, track_id INTEGER, segment INTEGER, lat REAL, lon REAL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun addListener(l: ItemDbListener) {
        listeners.addIfAbsent(l)
    }

    fun removeListener(l: ItemDbListener) {
        listeners.remove(l)
    }

    /**
     * Stores [track] and its segments (its lines) under its id, replacing what was stored there, or
     * under a new id that it is given when it has none.
     *
     * @return the track's id
     */
    fun storeTrack(track: Track): Long {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val values = ContentValues().apply {
                if (track.id >= 0) put("_id", track.id)
                put("name", track.name)
                put("time", track.time)
                put("paused", track.isPaused())
            }
            track.id = db.insertWithOnConflict("tracks", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            db.delete("segments", "track_id=?", arrayOf(track.id.toString()))
            track.getLines().forEachIndexed { segment, line ->
                for (c in line.getPath()) {
                    db.insert("segments", null, ContentValues().apply {
                        put("track_id", track.id)
                        put("segment", segment)
                        put("lat", c.latitude)
                        put("lon", c.longitude)
                    })
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        listeners.forEach { it.onItemsChanged(ItemActions.ItemType.TRACK, longArrayOf(track.id)) }
        return track.id
    }

    /** Appends a point to [segment] of the stored track [trackId]. */
    fun addPoint(trackId: Long, segment: Int, lat: Double, lon: Double) {
        writableDatabase.insert("segments", null, ContentValues().apply {
            put("track_id", trackId)
            put("segment", segment)
            put("lat", lat)
            put("lon", lon)
        })
    }

    /** Marks the stored track [id] as paused or not. */
    fun setPaused(id: Long, paused: Boolean) {
        writableDatabase.update("tracks", ContentValues().apply { put("paused", paused) }, "_id=?", arrayOf(id.toString()))
    }

    /** The stored track [id] with one line per segment, or null. */
    fun getTrack(id: Long): Track? {
        val args = arrayOf(id.toString())
        val track = readableDatabase.query("tracks", arrayOf("name", "time", "paused"), "_id=?", args, null, null, null).use {
            if (!it.moveToFirst()) return null
            Track(id, it.getString(0), it.getLong(1), it.getInt(2) != 0)
        }
        readableDatabase.query("segments", arrayOf("segment", "lat", "lon"), "track_id=?", args, null, null, "segment, _id").use {
            var segment = -1
            var path = ArrayList<GeoPoint>()
            while (it.moveToNext()) {
                if (it.getInt(0) != segment) {
                    segment = it.getInt(0)
                    path = ArrayList()
                    track.getLines().add(LineItem(null, path))
                }
                path.add(GeoPoint(it.getDouble(1), it.getDouble(2)))
            }
        }
        return track
    }

    /** The points of the segment rows that [selection] picks, in [orderBy] order. */
    fun querySegments(selection: String?, args: Array<String>?, orderBy: String?): ArrayList<GeoPoint> {
        val points = ArrayList<GeoPoint>()
        readableDatabase.query("segments", arrayOf("lat", "lon"), selection, args, null, null, orderBy).use {
            while (it.moveToNext()) points.add(GeoPoint(it.getDouble(0), it.getDouble(1)))
        }
        return points
    }

    /** The highest row id among the points of track [trackId]; 0 when it has none. */
    fun getMaxSegmentId(trackId: Long): Long =
        readableDatabase.compileStatement("SELECT IFNULL(MAX(_id), 0) FROM segments WHERE track_id=?").use {
            it.bindLong(1, trackId)
            it.simpleQueryForLong()
        }

    fun deleteTrack(id: Long) {
        val args = arrayOf(id.toString())
        writableDatabase.delete("segments", "track_id=?", args)
        writableDatabase.delete("tracks", "_id=?", args)
        listeners.forEach { it.onItemsDeleted(ItemActions.ItemType.TRACK, longArrayOf(id)) }
    }

    companion object : PrefsBase<TrackDatabase>(::TrackDatabase)
}
