package app.map.overlay

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import geo.GeoPoint
import model.MapItemType

/**
 * Base data model class to represent map items.
 *
 */
open class MapItem : Parcelable {

    private val itemId: Long
    private val itemType: MapItemType

    private var position: GeoPoint? = null
    /**
     * -1 means the update time is unknown.
     */
    private var lastUpdated: Long = -1
    private var attributes = HashMap<String, Any?>()

    /**
     * A constructor that initializes the object making use of the parcel data.
     *
     * @param parcel The [Parcel] to extract the internal values from.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), MapItemType.fromId(parcel.readInt())) {
        // The read order must match writeToParcel exactly: id, type id, lastUpdated, attributes,
        // position flag, then position.
        lastUpdated = parcel.readLong()
        val classLoader = MapItem::class.java.classLoader
        parcel.readMap(attributes, classLoader)
        // The flag is 1 only if a GeoPoint follows. With 0, position stays null.
        if (parcel.readInt() > 0) {
            setPosition(parcel.readParcelable(classLoader))
        }
    }

    /**
     * Initializes a [MapItem] with the given id.
     *
     * @param itemId The ID of the map item.
     * @param itemType The [MapItemType] type of the object.
     */
    constructor(itemId: Long, itemType: MapItemType) {
        this.itemId = itemId
        this.itemType = itemType
    }


    /**
     * Returns the position of the map item.
     *
     * @return [GeoPoint] instance or 'null'.
     * @see setPosition
     */
    fun getPosition(): GeoPoint? = position

    /**
     * Timestamp of the last update to the map item.
     *
     * @return Millis of the last update or '-1' if unknown.
     */
    fun getLastUpdated(): Long {
        return lastUpdated
    }

    /**
     * @param ctx [Context]
     *
     * @return The optional title.
     */
    open fun getTitle(ctx: Context): String? {
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Get the ID of the map item.
     *
     * @return The ID of the `MapItem`.
     */
    fun getItemId(): Long {
        return itemId
    }

    /**
     * The info (statistics or something else) of the item.
     *
     * @param ctx The context.
     *
     * @return String or ""
     */
    open fun getSubtitle(ctx: Context): String? {
        return ""
    }

    /**
     * Get the type of the map item.
     *
     * @return The type of the map item.
     * @see MapItemType
     */
    fun getItemType(): MapItemType {
        return itemType
    }

    /**
     * Set the position of the map item. A copy of the given point is stored; 'null' is ignored.
     *
     * @param b [GeoPoint]
     */
    fun setPosition(b: GeoPoint?) {
        // Null is ignored, so position cannot be cleared through this method. The copy keeps later
        // changes to the caller's point out of this item.
        if (b != null) {
            val copy = GeoPoint()
            copy.copyFrom(b)
            position = copy
        }
    }

    /**
     * Set the timestamp of the last update.
     *
     * @param lastUpdated Last updated in millis.
     * @see getLastUpdated
     */
    fun setLastUpdated(lastUpdated: Long) {
        this.lastUpdated = lastUpdated
    }

    /**
     * Set additional attributes.
     *
     * @param attributes [HashMap]
     */
    fun setAttributes(attributes: HashMap<String, Any?>) {
        // The map is stored by reference, so later changes by the caller show up in this item.
        this.attributes = attributes
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(itemId)
        dest.writeInt(itemType.id)
        dest.writeLong(lastUpdated)
        dest.writeMap(attributes)
        // Presence flag so the reading constructor knows whether a Parcelable follows.
        dest.writeInt(if (position != null) 1 else 0)
        position?.let {
            dest.writeParcelable(it, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapItem> = ItemCreator()
    }

    class ItemCreator : Parcelable.Creator<MapItem> {
        override fun createFromParcel(parcel: Parcel): MapItem {
            return MapItem(parcel)
        }

        override fun newArray(size: Int): Array<MapItem?> {
            return arrayOfNulls(size)
        }

    }
}
