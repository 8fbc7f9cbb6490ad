package data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Parcel
import android.os.Parcelable
import com.miberen.mapapp.PrefsBase
import com.miberen.mapapp.MapApp
import com.miberen.mapapp.TiledMapLayer
import geo.BoundingBox
import util.Logger

/**
 * The bulk downloads database: each download's entry (a box, or the box of a track or route, with
 * its name, layer and zoom range).
 */
class DownloadManager private constructor(ctx: Context) : SQLiteOpenHelper(ctx, "downloads.db", null, 1) {

    /**
     * A download to start (type, layer, box, zoom range, tile limit and the track or route id) or a
     * stored one (also its id and name).
     *
     * @param layerClass the class name of the layer whose tiles are downloaded.
     */
    class DownloadInfo(
        val type: String?,
        val layerClass: String?,
        val boundingBox: BoundingBox?,
        val zoomMin: Int,
        val zoomMax: Int,
        val maxTiles: Int,
        val itemId: Long = -1L,
        val id: Long = -1L,
        val name: String? = null
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(layerClass)
            dest.writeParcelable(boundingBox, flags)
            dest.writeInt(zoomMin)
            dest.writeInt(zoomMax)
            dest.writeInt(maxTiles)
            dest.writeLong(itemId)
            dest.writeLong(id)
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<DownloadInfo> {
                override fun createFromParcel(p: Parcel) = DownloadInfo(
                    p.readString(), p.readString(), p.readParcelable(BoundingBox::class.java.classLoader),
                    p.readInt(), p.readInt(), p.readInt(), p.readLong(), p.readLong(), p.readString()
                )

                override fun newArray(size: Int) = arrayOfNulls<DownloadInfo>(size)
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, name TEXT, desc TEXT, " +
                "layer_class TEXT, north REAL, east REAL, south REAL, west REAL, zoom_min INTEGER, zoom_max INTEGER, " +
                "max_tiles INTEGER, item_id INTEGER, created INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Stores a download of [layer]'s tiles in [bbox] from [zoomMin] to [zoomMax].
     *
     * @return the entry's id, or -1 if it could not be written
     */
    fun createEntry(ctx: Context, type: String, name: String?, desc: String?, layer: TiledMapLayer, bbox: BoundingBox,
                    zoomMin: Int, zoomMax: Int, maxTiles: Int, itemId: Long = -1L): Long {
        val values = ContentValues().apply {
            put("type", type)
            put("name", name)
            put("desc", desc)
            put("layer_class", layer.javaClass.name)
            put("north", bbox.north)
            put("east", bbox.east)
            put("south", bbox.south)
            put("west", bbox.west)
            put("zoom_min", zoomMin)
            put("zoom_max", zoomMax)
            put("max_tiles", maxTiles)
            put("item_id", itemId)
            put("created", System.currentTimeMillis())
        }
        return writableDatabase.insert("downloads", null, values)
    }

    /**
     * The stored download [id], or null.
     */
    fun getInfo(id: Long): DownloadInfo? = readableDatabase.query(
        "downloads", arrayOf("type", "layer_class", "north", "east", "south", "west", "zoom_min", "zoom_max",
            "max_tiles", "item_id", "name"), "_id=?", arrayOf(id.toString()), null, null, null
    ).use {
        if (!it.moveToFirst()) null
        else DownloadInfo(
            it.getString(0), it.getString(1), BoundingBox(it.getDouble(2), it.getDouble(3), it.getDouble(4), it.getDouble(5)),
            it.getInt(6), it.getInt(7), it.getInt(8), it.getLong(9), id, it.getString(10)
        )
    }

    /**
     * A new instance of the download's layer, made as the layer provider makes its layers; null if
     * its class can't be made.
     */
    fun createLayer(ctx: Context, info: DownloadInfo): TiledMapLayer? = try {
        MapApp.getLayerProvider(ctx).let { it.newLayerInstance(it.getClassForName(info.layerClass!!)) }
    } catch (e: Exception) {
        Logger.i(e)
        null
    }

    companion object : PrefsBase<DownloadManager>(::DownloadManager)
}
