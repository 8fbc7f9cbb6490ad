/*
 * A tile layer that reads tiles only from files under a local directory: it gives no remote or
 * fallback URL, and each tile job loads the file whose path the path builder forms from x, y and
 * zoom. It stays initializing and not loaded until initialize receives a cache path; from then on
 * the layer is local and has caching turned off.
 */
package com.miberen.mapapp

import android.content.Context

import java.io.File

import util.TilePathBuilder
import util.TilePathBuilders

class LocalPathTileLayer : TiledMapLayer() {

    private var enabled = true

    private var loaded = false

    /**
     * Set only in initialize; building a path before a successful initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var localPathBuilder: TilePathBuilder

    init {
        setBaseUrl(null)
        setTileSize(256)
        setInitializing(true)
    }

    private fun buildLocalPath(x: Long, y: Long, zoomLevel: Int): String = localPathBuilder.buildPath(x, y, zoomLevel)

    override fun getTileUrl(x: Long, y: Long, zoomLevel: Int): String? = null

    override fun getFallbackTileUrl(x: Long, y: Long, zoomLevel: Int): String? = null

    override fun getLocalTilePath(x: Long, y: Long, zoomLevel: Int): String = buildLocalPath(x, y, zoomLevel)

    override fun createTileJob(tile: MapTile): TileDrawer = FileTileLoadJob(tile, File(buildLocalPath(tile.x, tile.y, tile.zoom)))

    override fun isEnabled(): Boolean = enabled

    override fun initialize(ctx: Context, initConfig: TiledMapLayer.InitConfig, reporter: ErrorReporter?) {
        super.initialize(ctx, initConfig, reporter)

        val dirName = initConfig.getCachePath()
        // Without a cache path the layer stays initializing and is never marked loaded.
        if (dirName == null) {
            reporter?.reportError("An error occurred", "The path to the cache is not set!")
            return
        }

        val dir = File(dirName)
        // A missing directory is only reported; initialisation carries on, so tile files are still
        // looked for under that path.
        if (dir.exists().not()) {
            reporter?.reportError("An error occurred", "The given dir ${dir.absolutePath} does not exist!")
        }

        setCacheDir(dirName)
        setLocal(true)
        setCacheEnabled(false)

        // Ensures a trailing separator: "/sdcard/tiles" becomes "/sdcard/tiles/", while a path
        // already ending in "\\" or "/" is kept as it is.
        val sb = StringBuilder(dirName)
        if (dirName.endsWith("\\").not() && dirName.endsWith("/").not()) {
            sb.append("/")
        }

        localPathBuilder = TilePathBuilders.Standard(sb.toString(), initConfig.getFileExtension())
        // Only from here does the layer count as initialised and loaded.
        setInitializing(false)
        loaded = true
    }

    override fun isLoaded(): Boolean = loaded
}
