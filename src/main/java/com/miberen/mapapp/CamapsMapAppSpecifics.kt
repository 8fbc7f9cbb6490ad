package com.miberen.mapapp

import app.location.GpsMouseProviderFactory
import provider.ProviderFactory
import registry.ProviderRegistry
import tileproviders.FirstTileProvider
import tileproviders.SecondTileProvider
import tileproviders.TileProvider
import res.MapProvider
import com.miberen.mapapp.mapsforge.MapsforgeTileCacheInfo
import android.app.Application
import android.content.Context
import android.net.Uri

/**
 * App specifics of the FM version.
 */
class CamapsMapAppSpecifics : BaseMapAppSpecifics() {

    /**
     * Launch activity class returned by getActivityClass.
     */
    private val activityClass: Class<*> = CanadaFMMapsActivity::class.java

    private val marketUri: Uri = Uri.parse("market://details?id=com.example.mapapp.free")

    /**
     * Built on the first getLazyValue call, then the same instance is returned each time.
     */
    private val lazyValue = lazy {
        GpsMouseProviderFactory()
    }

    override fun getLazyValue(): GpsMouseProviderFactory {
        return lazyValue.value
    }

    /**
     * Runs after the property initializers above it, in declaration order.
     */
    init {
        overlayClassNames.add(AtlTileCacheInfo.AtlHillshadingOverlay::class.java.name)
    }

    private val tileProviders = listOf<TileProvider>(
        FirstTileProvider(), SecondTileProvider()
    )

    override fun getTileProviders(): List<TileProvider> {
        return this.tileProviders
    }

    /**
     * Maps a layer key to its class. Unknown keys return null.
     */
    override fun getLayerClassForKey(key: String): Class<*>? {
        return when (key) {
            "tc.geopdf" -> GeoPDFRenderedMapLayer::class.java
            "tc.mpsfrg" -> MapsforgeTileCacheInfo::class.java
            "tc.geotiff" -> GeoTiffRenderedMapLayer::class.java
            "tc.ozi" -> OZIRenderedTiledMapLayer2::class.java
            "tc.mbtiles" -> MBTilesTCInfo::class.java
            else -> null
        }
    }

    override fun getActivityClass(): Class<*> {
        return activityClass
    }

    private val mapLayerClasses = LayerRegistry.INSTANCE.mapLayerClasses

    private val overlayClasses = LayerRegistry.INSTANCE.overlayClasses

    override fun getActivityClasses(): Array<Class<*>>? {
        return mapLayerClasses
    }

    override fun getLayerClasses(): Array<Class<*>>? {
        return overlayClasses
    }

    override fun createRegistry(ctx: Context): ProviderRegistry {
        return ProviderRegistry.create().apply {
            add(ProviderFactory(ctx))
        }
    }

    override fun createDataSourceFactory(ctx: Context): CoordinateProjector {
        return GdalCrsTransformer.create(ctx)
    }

    private var cachedProvider: CacheProvider? = null

    /**
     * Dropping the reference makes the next getOrCreateCache build a new provider.
     */
    override fun releaseCache() {
        super.releaseCache()
        if (cachedProvider != null) {
            cachedProvider = null
        }
    }

    /**
     * Returns the stored provider if there is one. Otherwise builds one from the two string
     * resources and stores it for later calls.
     */
    override fun getOrCreateCache(ctx: Context): TileCache {
        return cachedProvider ?: synchronized(this) {
            val key = ctx.getString(MapProvider.tileCacheKey)
            val secKey = ctx.getString(MapProvider.tileCacheSecKey)
            DefaultCacheProvider(ctx, key, secKey).apply {
                cachedProvider = this
            }
        }
    }

    private val primaryIds = arrayOf(4267, 32118, 100000)
    private val secondaryIds = arrayOf(3347, 3348, 100000)

    override fun getPrimaryIds(): Array<Int>? {
        return primaryIds
    }

    override fun getSecondaryIds(): Array<Int>? {
        return secondaryIds
    }

    override fun getMarketUri(): Uri? {
        return marketUri
    }

    override fun createInitializers(app: Application): Array<StorageInitializer>? {
        return arrayOf(GDALAppStartInitializer())
    }

    /**
     * Tasks from the base class come first, then the projection check, then the GDAL check. A null
     * result from super adds nothing.
     */
    override fun createStartupTasks(app: Application): Array<LayerCheck>? {
        val ctx = app.applicationContext
        val result = mutableListOf<LayerCheck>()

        super.createStartupTasks(app)?.let { result.addAll(it) }
        result.add(ProjectionCheck(ctx))
        result.add(GDALSystemCheck(ctx))
        return result.toTypedArray()
    }

    override fun createSettings(application: Application): FeatureModule {
        return ProUpgradeProduct.create(application)
    }

    override fun getAppVersion(): Int {
        return 46
    }
}
