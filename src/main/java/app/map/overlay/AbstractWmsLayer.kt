package app.map.overlay

import android.content.Context
import com.miberen.mapapp.LayerOverlays
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileSource
import com.miberen.mapapp.TiledMapLayer
import geo.BoundingBox
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

/**
 * Base class for WMS-layer.
 *
 * @param id Layer ID
 * @param localCacheName The name for the image cache.
 * @param wmsLayer The WMS layer identifier.
 * @param descResId The string resource of the layer's description.
 */
abstract class AbstractWmsLayer(
    id: Int,
    localCacheName: String,
    private val wmsLayer: String,
    private val descResId: Int
) : MapLayerBase(id, localCacheName, ".png", 17, "xxx") {

    init {
        // Tile caching is switched off for every layer built on this class.
        isCacheEnabled = false
    }

    // Area covered by the WMS service.
    private val fullExtent = BoundingBox(
        84.31959255905986,
        -10.723306388983417,
        35.77539114608597,
        -175.07969447400475
    )

    /**
     * getBounds reports currentExtent, which starts as fullExtent and is not reassigned here.
     */
    private var currentExtent: BoundingBox = fullExtent

    private val serviceUrl = "https://datacube.services.geo.ca/ows/elevation"

    override fun getBounds(): BoundingBox = currentExtent

    /**
     * Requests WMS 1.3.0 tiles in EPSG:3857 as PNG, matching the ".png" extension passed to the
     * base class.
     */
    override fun createTileSource(): TileSource {
        return WmsTileSource(
            WmsSourceParams(
                WmsVersion.V1_3_0,
                serviceUrl,
                3857,
                wmsLayer,
                "image/png"
            )
        )
    }

    override fun getLayerOptions(ctx: Context): TiledMapLayer.TiledLayerOptions {
        return TiledMapLayer.TiledLayerOptions(descResId)
    }

    /**
     * A single overlay built from the same descResId options as getLayerOptions.
     */
    override fun createOverlays(ctx: Context): List<LayerOverlays.LayerOverlayConfig> {
        return listOf(
            LayerOverlays.LayerOverlayConfig(getLayerOptions(ctx))
        )
    }
}
