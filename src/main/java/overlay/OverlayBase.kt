package overlay

import com.miberen.mapapp.MapLayerBase

/**
 * Base of the transparent CanVec overlays: one theme of the CanVec service each.
 *
 * @param id        the string resource of the label.
 * @param cacheName the name of the tile cache folder.
 * @param theme     the CanVec theme shown.
 */
open class OverlayBase(id: Int, cacheName: String, protected val theme: String) :
    MapLayerBase(id, cacheName, ".png", 18, "xxx") {

    init {
        isTransparent = true
        isOverlay = true
    }
}
