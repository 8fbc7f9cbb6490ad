package com.miberen.mapapp

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.miberen.mapapp.lists.RouteListActivity
import com.miberen.mapapp.lists.TrackListActivity
import com.miberen.mapapp.lists.WaypointListActivity
import datasource.DataSourceInfo
import app.location.LocationProviderFactory
import util.Logger
import overlay.GotoOverlay
import service.ProviderService
import service.ProviderServiceHolder
import settings.SettingsPage

/**
 * Describes one or more providers for map layers.
 *
 */
abstract class MapLayerProvider {

    abstract fun getTileSizes(): Array<Int>

    /**
     * If the layers support bulk downloads for caching.
     *
     * @return `true` if the layers support bulk downloads; `false` if not.
     */
    abstract fun supportsDownloads(): Boolean


    abstract fun getZoomLevels(): Array<Int>

    /**
     * The DB version needed for supported layers.
     * The default layers are inserted again when a DB upgrade crosses this version.
     *
     * @return The DB version.
     */
    abstract fun getLayerDbVersion(): Int

    abstract fun getHelper(): LocationProviderFactory

    /**
     * Package local function to create the data source.
     *
     * @param ctx Current context.
     * @return The data source of this layer provider.
     */
    protected abstract fun createDataSource(ctx: Context): CoordinateProjector

    /**
     * Package local function to create the layer.
     *
     * @param ctx Current context.
     * @return The layer of this layer provider.
     */
    protected abstract fun createLayer(ctx: Context): GotoOverlay

    /**
     * Get a [Class] by its name.
     *
     * @param className The name of the class as [String]. This includes the package.
     * @return A [Class]-instance related to the name.
     */
    abstract fun getClassForName(className: String): Class<*>

    open fun getSystemChecks(app: Application): Array<LayerCheck> = emptyArray()

    /**
     * Get the class names of the tile cache infos.
     *
     * @return A list of class names.
     */
    protected fun getTileCacheClassNames(): ArrayList<String> = tileCacheClassNames

    /**
     * Get the class names of the tile cache infos.
     *
     * @return A list of class names.
     */
    fun getTileCacheClassNameList(): List<String> = tileCacheClassNames

    abstract fun getSupportedLayers(): List<Class<*>>

    /**
     * Check if the provider is available.
     * The default implementation always returns `false`.
     *
     * @param ctx The current context.
     * @return `true` if the provider is available; `false` if not.
     */
    open fun isAvailable(ctx: Context): Boolean {
        return false
    }

    /**
     * Optional extra options of the provider.
     *
     * @return The options or `null` if none used.
     */
    open fun getExtraOptions(): ExtraOptions? = null

    /**
     * An optional function to create a menu handler for the provider.
     *
     * @param activity The current activity.
     * @return An instance derived from [MapLayerProviderMenuHandler] or `null` if none used.
     */
    open fun createMenuHandler(activity: Activity): MapLayerProviderMenuHandler? = null

    /**
     * Get the preferences related to this provider.
     *
     * @return The settings page or `null` if none used.
     */
    open fun getSettingsPage(): SettingsPage? = null

    /**
     * Get the activity that will manage the preferences related to the provider.
     *
     * @return The [Class] of the activity or `null` if none set.
     */
    open fun getPreferencesActivityClass(): Class<*>? = preferencesActivityClass

    open fun getActivityClass(): Class<*> = activityClass

    abstract fun getMainActivityClass(): Class<*>

    /**
     * Array with the classes of the overlay layers of this provider.
     * The classes are instantiated via their default constructor.
     *
     * @return An array with the overlay layer classes or `null` if there are none.
     */
    abstract fun getOverlayClasses(): Array<Class<*>>?

    /**
     * Array with the classes of the base layers of this provider.
     * The classes are instantiated via their default constructor.
     *
     * @return An array with the base layer classes.
     */
    abstract fun getBaseLayerClasses(): Array<Class<*>>

    /**
     * The base URI for layers provided by this provider.
     *
     * @return The base URI.
     */
    abstract fun getBaseUri(): Uri

    /**
     * Get the track list activity class.
     *
     * @param ctx The current context.
     * @return The class used to display a list of tracks.
     */
    open fun getTrackListClass(ctx: Context): Class<*> {
        return TrackListActivity::class.java
    }

    /**
     * Get the route list activity class.
     *
     * @param ctx The current context.
     * @return The class used to display a list of routes.
     */
    open fun getRouteListClass(ctx: Context): Class<*> {
        return RouteListActivity::class.java
    }

    /**
     * Get the waypoint list activity class.
     *
     * @param ctx The current context.
     * @return The class used to display a list of waypoints.
     */
    open fun getWaypointListClass(ctx: Context): Class<*> {
        return WaypointListActivity::class.java
    }

    /**
     * Get the class names of the non-user-defined layers that are hidden.
     *
     * @param db The DB to query.
     * @return The class names.
     */
    private fun getHiddenDefaultLayerClasses(db: SQLiteDatabase): ArrayList<String> {
        val list = ArrayList<String>()
        // Selects default layers (user_defined other than 1) that are hidden (hidden equal to 1),
        // so upgradeLayers can hide them again after reinserting.
        db.query(
            "layers", arrayOf("_id", "class", "hidden", "user_defined"),
            "user_defined !=? AND hidden ==?", arrayOf("1", "1"), null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndexOrThrow("class")))
            }
        }
        return list
    }

    /**
     * Insert default layer related via this provider.
     *
     * @param ctx The current context to get the localized title.
     * @param dBase The SQLiteDatabase to use for the bulk-insert.
     */
    fun insertDefaultLayers(ctx: Context, dBase: SQLiteDatabase) {
        try {
            val baseLayers = getBaseLayerClasses()

            // One ContentValues is reused for every row, so a key not overwritten or removed keeps
            // the previous layer's value.
            val values = ContentValues()
            // When this runs inside upgradeLayers' transaction it is nested, and a failure here,
            // which skips setTransactionSuccessful, makes the outer transaction roll back as well.
            dBase.beginTransaction()
            for (clazz in baseLayers) {
                val layer = newLayerInstance(clazz)
                putLayerValues(ctx, layer, values)
                // Set after putLayerValues because that method does not write the overlay flag.
                values.put("overlay", 0)
                dBase.insert("layers", "_id", values)
            }
            getOverlayClasses()?.let { overlayLayers ->
                values.clear()
                for (clazz in overlayLayers) {
                    putLayerValues(ctx, newLayerInstance(clazz), values)
                    values.put("overlay", 1)
                    dBase.insert("layers", "_id", values)
                }
            }

            values.clear()
            // The meta row records the layer DB version these defaults belong to, plus the insert
            // time in epoch milliseconds.
            values.put("version", getLayerDbVersion())
            values.put("time", System.currentTimeMillis())
            dBase.insert("layers_meta", "_id", values)

            // Only reached if nothing threw. SQLiteDatabase.insert returns -1 on a failed row
            // instead of throwing, so a rejected row does not stop the commit.
            dBase.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.i(e)
        } finally {
            dBase.endTransaction()
        }
    }

    /**
     * Puts the values of a layer into the given content values.
     *
     * @param ctx The current context to get the localized title.
     * @param layer The layer to read.
     * @param values The values to fill.
     */
    private fun putLayerValues(ctx: Context, layer: TiledMapLayer, values: ContentValues) {
        val ctxAppContext = ctx.applicationContext
        values.put("label", layer.getLabel(ctxAppContext))
        val desc = layer.getDescription(ctxAppContext)
        // A blank description is left out, so the column gets its default rather than an empty
        // string. The remove is needed because values is reused.
        if (!desc.isNullOrBlank()) {
            values.put("desc", desc)
        } else {
            values.remove("desc")
        }
        // The fully qualified class name is the key used to re-hide layers after an upgrade.
        values.put("class", layer.javaClass.name)
        values.put("user_defined", 0)
        // Booleans are stored as 0/1 integers.
        values.put("cache_intern", if (layer.isCacheIntern()) 1 else 0)
        values.put("bulkdownload", if (layer.supportsBulkDownload()) 1 else 0)
        values.put("min_zoom", layer.getMinZoom())
        values.put("max_zoom", layer.getMaxZoom())
        values.put("crs", layer.getCrs())
        values.put("uuid", layer.getUuid())
        if (layer.hasOpacity()) {
            values.put("opacity", layer.getOpacity())
        } else {
            values.remove("opacity")
        }
    }

    open fun onConsentChecked(act: Activity, consentCheckResult: ConsentHelper.CheckResult) {
    }

    abstract fun onConsentRequired(act: Activity, callback: (Any?) -> Unit)

    abstract fun createStorage(ctx: Context): ConsentHelper?

    abstract fun createCacheTask(app: Application): FeatureModule

    /**
     * If the update crosses the layer DB version, all non-user-defined layers are removed
     * and the base and overlay layers are inserted again. Default layers that were hidden
     * before are hidden again afterwards.
     *
     * @param ctx The current context.
     * @param db The current writable DB.
     * @param oldVersion The old version of the DB prior to the update.
     * @param newVersion The new version of the DB after the update.
     */
    fun upgradeLayers(ctx: Context, db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val layerDbVersion = getLayerDbVersion()
        // Runs only when the upgrade crosses the layer version. With layer version 5, upgrading
        // from 3 to 6 reinserts; 5 to 6 or 3 to 4 does not.
        if (oldVersion < layerDbVersion && newVersion >= layerDbVersion) {
            try {
                // Read before the delete, because the delete removes the rows that carry the
                // hidden flag.
                val hiddenLayerClassNames = getHiddenDefaultLayerClasses(db)

                db.beginTransaction()
                // User-defined layers are kept, and all others are replaced.
                db.delete("layers", "user_defined !=?",
                    arrayOf("1"))

                insertDefaultLayers(ctx, db)

                // The update matches by class, so every row with that class name is hidden. A
                // failed update is only logged, and the transaction still commits.
                if (hiddenLayerClassNames.isNotEmpty()) {
                    try {
                        val hideValues = ContentValues()
                        hideValues.put("hidden", 1)
                        for (item in hiddenLayerClassNames) {
                            db.update("layers",
                                hideValues,
                                "class=?",
                                arrayOf(item))
                        }
                    } catch (e: Exception) {
                        Logger.i(e)
                    }
                }

                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    open fun getMenuItems(ctx: Context): List<*>? = null

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun newLayerInstance(tcClass: Class<*>): TiledMapLayer {
        // Needs a no-arg constructor the caller can access. A class that is not a TiledMapLayer
        // fails the cast with ClassCastException.
        return tcClass.newInstance() as TiledMapLayer
    }

    abstract fun getStorageInitializers(app: Application): Array<StorageInitializer>

    /**
     * An optional function to get the info of the related
     * data source.
     *
     * @return An instance of [DataSourceInfo] or `null` if there is none.
     */
    open fun getDataSourceInfo(): DataSourceInfo? = null

    open fun getExtraInfo(): ExtraInfo? = null

    /**
     * getTileCacheClassNames returns this list itself, so changes a subclass makes through it also
     * show in getTileCacheClassNameList.
     */
    private val tileCacheClassNames = arrayListOf(
        AtlTileCacheInfo.OCMTCInfo::class.java.name,
        AtlTileCacheInfo.OutdoorsTCInfo::class.java.name,
        AtlTileCacheInfo.LandscapeTCInfo::class.java.name
    )

    private var cacheTask: FeatureModule? = null

    private var dataSource: CoordinateProjector? = null

    private var preferencesActivityClass: Class<*>? = null

    private val activityClass = MapAppStartActivity2::class.java

    private val dbVersion = 2

    open fun getExtraItems(ctx: Context): List<*>? = null

    private val locationProviderFactory = LocationProviderFactory()

    private var cachedLayer: GotoOverlay? = null

    /**
     * Get the description.
     *
     * @return The description or `null` if none available.
     */
    open fun getDescription(): String? = description

    private var description: String? = null

    private var label: String? = null

    open fun getItems(ctx: Context): List<*>? = null

    open fun getProviderService(ctx: Context): ProviderService {
        return ProviderServiceHolder.getInstance(ctx) as ProviderService
    }

    /**
     * Returns the layer, creating it on first use.
     *
     * @param ctx The current context.
     * @return The layer.
     */
    fun getLayer(ctx: Context): GotoOverlay {
        // Returns the cached layer without taking the lock. Only creation runs under the instance
        // lock, which looks again for a layer made meanwhile.
        cachedLayer?.let { return it }
        val layer = synchronized(this) {
            cachedLayer ?: createLayer(ctx).also { cachedLayer = it }
        }
        return layer
    }

    /**
     * Returns the data source, creating it on first use.
     *
     * @param ctx The current context.
     * @return The data source.
     */
    fun getDataSource(ctx: Context): CoordinateProjector {
        dataSource?.let { return it }
        val source = synchronized(this) {
            dataSource ?: createDataSource(ctx).also { dataSource = it }
        }
        return source
    }

    /**
     * Releases the layer and the data source and cancels the cache task.
     */
    open fun release() {
        // The layer is disposed and cleared, so the next getLayer creates a new one. The data
        // source is likewise recreated on its next request.
        cachedLayer?.let {
            it.dispose()
            cachedLayer = null
        }
        if (dataSource != null) {
            dataSource = null
        }
        // Cancels the cache task only if one is set.
        cacheTask?.cancel()
    }

    open fun getDbVersion(): Int {
        return dbVersion
    }

    /**
     * Get the label of the layer provider.
     *
     * @return The label or `null` if none set.
     */
    fun getLabel(): String? {
        return label
    }

    /**
     * Set the label of the layer provider.
     *
     * @param label The label as text.
     */
    fun setLabel(label: String?) {
        this.label = label
    }

    abstract class ExtraInfo

    abstract class ExtraOptions

    companion object

}
