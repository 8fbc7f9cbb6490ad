/*
 * Supplies the app-specific configuration that the MapLayerProvider base class asks for: the main
 * activity, the base and overlay layer classes, tile providers, start-up initializers, system
 * checks and fixed map settings. Layer classes are looked up in one of two ways: getClassForName
 * first tries a short key through getLayerClassForKey and, only when that gives null, loads the
 * name with Class.forName. Two values are built on first use and then reused. The GPS helper lives
 * in a Kotlin lazy. The tile cache provider is created under a lock in getOrCreateCache and
 * dropped again by release, so the next getOrCreateCache call builds a fresh one.
 */
package com.miberen.mapapp

import app.location.GpsMouseProviderFactory
import provider.ProviderFactory
import registry.ProviderRegistry
import tileproviders.FirstTileProvider
import tileproviders.SecondTileProvider
import tileproviders.TileProvider
import res.MapProvider
import com.miberen.mapapp.mapsforge.MapsforgeTileCacheInfo
import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import overlay.GotoOverlay

/**
 * App specifics of the FM version.
 */
class CamapsMapAppSpecifics : MapLayerProvider() {

    /**
     * Main activity class returned by getMainActivityClass.
     */
    private val activityClass: Class<*> = CanadaFMMapsActivity::class.java

    /**
     * Returned unchanged by getBaseUri.
     */
    private val marketUri: Uri = Uri.parse("market://details?id=com.example.mapapp.free")

    /**
     * Built on the first getHelper call, then the same instance is returned each time.
     */
    private val lazyValue = lazy {
        GpsMouseProviderFactory()
    }

    override fun getHelper(): GpsMouseProviderFactory {
        return lazyValue.value
    }

    /**
     * Property initializers and init blocks run in the order they are written, so this runs after
     * the fields above and before tileProviders and the registry arrays below are set; the base
     * constructor has already run, so getTileCacheClassNames is usable here.
     */
    init {
        getTileCacheClassNames().add(AtlTileCacheInfo.AtlHillshadingOverlay::class.java.name)
    }

    /**
     * Fixed list, built once per instance; getTileProviders hands out this same list, in this
     * order.
     */
    private val tileProviders = listOf<TileProvider>(
        FirstTileProvider(), SecondTileProvider()
    )

    fun getTileProviders(): List<TileProvider> {
        return this.tileProviders
    }

    /**
     * Maps a short layer key to its layer class; any unknown key gives null, which getClassForName
     * treats as a full class name. Example: "tc.ozi" gives OZIRenderedTiledMapLayer2, while
     * "com.x.Foo" gives null here.
     */
    fun getLayerClassForKey(key: String): Class<*>? {
        return when (key) {
            "tc.geopdf" -> GeoPDFRenderedMapLayer::class.java
            "tc.mpsfrg" -> MapsforgeTileCacheInfo::class.java
            "tc.geotiff" -> GeoTiffRenderedMapLayer::class.java
            "tc.ozi" -> OZIRenderedTiledMapLayer2::class.java
            "tc.mbtiles" -> MBTilesTCInfo::class.java
            else -> null
        }
    }

    override fun getMainActivityClass(): Class<*> {
        return activityClass
    }

    /**
     * Both arrays are read from LayerRegistry.INSTANCE once, at construction; the getters below
     * return these same array objects, so changes made through a getter are seen by later calls.
     */
    private val mapLayerClasses = LayerRegistry.INSTANCE.mapLayerClasses

    private val overlayClasses = LayerRegistry.INSTANCE.overlayClasses

    override fun getBaseLayerClasses(): Array<Class<*>> {
        return mapLayerClasses
    }

    override fun getOverlayClasses(): Array<Class<*>>? {
        return overlayClasses
    }

    /**
     * Builds a new registry on each call, holding one ProviderFactory bound to ctx.
     */
    fun createRegistry(ctx: Context): ProviderRegistry {
        return ProviderRegistry.create().apply {
            add(ProviderFactory(ctx))
        }
    }

    override fun createDataSource(ctx: Context): CoordinateProjector {
        return GdalCrsTransformer.create(ctx)
    }

    /**
     * Set only by getOrCreateCache and cleared by release; while it is null, the next
     * getOrCreateCache call builds a new provider.
     */
    private var cachedProvider: CacheProvider? = null

    /**
     * The base release runs first; dropping the reference afterwards makes the next
     * getOrCreateCache call build a new provider.
     */
    override fun release() {
        super.release()
        if (cachedProvider != null) {
            cachedProvider = null
        }
    }

    /**
     * Double-checked creation: the first read takes no lock, then the value is checked again
     * inside synchronized, so only one DefaultCacheProvider is built when two threads race. The
     * return inside let leaves getOrCreateCache with the instance that already exists. The two
     * keys come from string resources.
     */
    fun getOrCreateCache(ctx: Context): TileCache {
        return cachedProvider ?: synchronized(this) {
            cachedProvider?.let { return it }
            val key = ctx.getString(MapProvider.tileCacheKey)
            val secKey = ctx.getString(MapProvider.tileCacheSecKey)
            DefaultCacheProvider(ctx, key, secKey).apply {
                cachedProvider = this
            }
        }
    }

    /**
     * Returned as is by getPrimaryIds and getSecondaryIds, so callers share these mutable arrays.
     */
    private val primaryIds = arrayOf(4267, 32118, 100000)
    private val secondaryIds = arrayOf(3347, 3348, 100000)

    fun getPrimaryIds(): Array<Int>? {
        return primaryIds
    }

    fun getSecondaryIds(): Array<Int>? {
        return secondaryIds
    }

    override fun getBaseUri(): Uri {
        return marketUri
    }

    override fun getStorageInitializers(app: Application): Array<StorageInitializer> {
        return arrayOf(GDALAppStartInitializer())
    }

    /**
     * Tasks from the base class come first, then the projection check, then the GDAL check.
     */
    override fun getSystemChecks(app: Application): Array<LayerCheck> {
        val ctx = app.applicationContext
        val result = mutableListOf<LayerCheck>()

        result.addAll(super.getSystemChecks(app))
        result.add(ProjectionCheck(ctx))
        result.add(GDALSystemCheck(ctx))
        return result.toTypedArray()
    }

    override fun createCacheTask(application: Application): FeatureModule {
        return ProUpgradeProduct.create(application)
    }

    fun getAppVersion(): Int {
        return 46
    }

    override fun getTileSizes(): Array<Int> = arrayOf(256)

    override fun supportsDownloads(): Boolean = true

    /**
     * Array(21) { it } gives the zoom levels 0 through 20.
     */
    override fun getZoomLevels(): Array<Int> = Array(21) { it }

    override fun getLayerDbVersion(): Int = getDbVersion()

    /**
     * Every call returns the same shared GotoOverlay; no new layer is created.
     */
    override fun createLayer(ctx: Context): GotoOverlay = GotoOverlay.shared

    /**
     * A layer key ("tc.mbtiles", ...) gives its class; any other name is a class name.
     */
    override fun getClassForName(className: String): Class<*> =
        getLayerClassForKey(className) ?: Class.forName(className)

    /**
     * Base layer classes come first, then overlay classes, in a new list on each call.
     */
    override fun getSupportedLayers(): List<Class<*>> = mapLayerClasses.toList() + overlayClasses.toList()

    /**
     * The consent is kept on the device ([ConsentHelper]); nothing else is asked.
     */
    override fun onConsentRequired(act: Activity, callback: (Any?) -> Unit) = callback(null)

    /**
     * A new ConsentHelper is made on each call.
     */
    override fun createStorage(ctx: Context): ConsentHelper = ConsentHelper(ctx)
}
