/*
 * Adds what a layer rendered from a local map file needs. On initialize, the map file is taken
 * from a Config and opened once as a tile source to read its bounds. Those bounds are kept and
 * served by getBounds, with the whole world as the fallback. Rendering is always required.
 * Subclasses supply the renderer settings view, the file extensions, the source name and the
 * reader that turns a map file into a tile source.
 */
package com.miberen.mapapp

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import geo.BoundingBox
import java.io.File

/**
 * Base of the layers that render their tiles from a local map file ([cacheFile]) with a renderer
 * ([getRenderer]) and offer a view for the render settings.
 */
abstract class TileCacheInfo : TiledMapLayer() {

    /**
     * The settings of a map-file layer: the file and the render theme. The rendered tiles are
     * cached under the file's name without its extension.
     */
    open class Config(label: String?, private val file: File?, private val theme: String?) :
        InitConfig(null, label, file?.nameWithoutExtension, ".png", 0, 21, 256, true, true) {

        fun getFile(): File? = file

        fun getTheme(): String? = theme
    }

    /**
     * When the render settings last changed (tiles older than this are stale).
     */
    var timeStamp = 0L

    var status = 0

    /**
     * The map file the tiles are rendered from.
     */
    var cacheFile: File? = null

    /**
     * Told when the render settings change.
     */
    var configListener: ActivityPlugin.Callbacks? = null

    private var cachedBounds: BoundingBox? = null

    /**
     * The map file's bounds once known, else null.
     */
    fun getCachedBounds(): BoundingBox? = cachedBounds

    /**
     * Before initialize has found bounds, or when the file's bounds are null, the layer counts as
     * covering the whole world.
     */
    open fun getBounds(): BoundingBox = cachedBounds ?: BoundingBox.world()

    open fun setBounds(bb: BoundingBox) {
        cachedBounds = bb
    }

    override fun needsRendering() = true

    override fun initialize(ctx: Context, initConfig: InitConfig, reporter: ErrorReporter?) {
        // The base takes the label, cache name, zoom levels and flags first. A config of another
        // type leaves cacheFile null, and so the bounds stay null.
        super.initialize(ctx, initConfig, reporter)
        cacheFile = (initConfig as? Config)?.getFile()
        // Reading the bounds opens the map file on the thread that calls initialize.
        cachedBounds = cacheFile?.let { newTileSource(ctx, it, GdalCrsTransformer.getInstance(ctx)).getBounds() }
    }

    /**
     * The view of the render settings, or null.
     */
    open fun createConfigView(activity: Activity, inflater: LayoutInflater): View? = null

    open fun getRenderConfig(): ActivityPlugin? = null

    /**
     * The extensions of the map files this layer opens, e.g. ".map".
     */
    abstract fun getMapExtensions(): Array<String>

    abstract fun getSourceName(): String

    /**
     * The info of [mapFile]: its bounds (null if it can't be read), comment and status.
     */
    abstract fun newTileSource(ctx: Context, mapFile: File, projectionRegistry: CoordinateProjector): MapItem
}
