/*
 * Sets up a map layer as a transparent overlay whose tiles come from the CanVec WMS service, one
 * theme per subclass. Tiles are requested as transparent WMS 1.1.1 PNG images in EPSG:3857, and
 * the layer's bounds are Canada's bounding box.
 */
package overlay

import com.miberen.mapapp.BoundsProvider
import com.miberen.mapapp.MapLayerBase
import com.miberen.mapapp.TileProvider2
import geo.BoundingBox
import wms.WmsSourceParams
import wms.WmsTileSource
import wms.WmsVersion

/**
 * Base of the transparent CanVec overlays: one theme of Natural Resources Canada's CanVec WMS
 * service each, over Canada.
 *
 * @param id        the string resource of the label.
 * @param cacheName the name of the tile cache folder.
 * @param theme     the CanVec theme shown (the WMS layer).
 */
open class OverlayBase(id: Int, cacheName: String, protected val theme: String) :
    MapLayerBase(id, cacheName, ".png", 18, "xxx") {

    init {
        isTransparent = true
        isOverlay = true
    }

    override fun getBounds(): BoundingBox = BoundsProvider.getCanada()

    /**
     * Each call builds a new tile source, and the theme given to the constructor becomes the WMS
     * layer name.
     */
    override fun createTileSource(): TileProvider2 =
        WmsTileSource(WmsSourceParams(WmsVersion.V1_1_1, CANVEC_WMS, 3857, theme, "image/png").apply { isTransparent = true })

    private companion object {
        const val CANVEC_WMS = "https://maps.geogratis.gc.ca/wms/canvec_en"
    }
}
