/*
 * Renders map tiles offline from a local map file through a MapsforgeTileSource, and wraps map
 * files as list items that report their header data. initialize must run first: it stores the file
 * and builds a RenderConfig with the configured theme. getRenderer then creates one renderer from
 * cacheFile and that config and reuses it. The config view's callbacks re-attach that renderer
 * whenever the render config reports a failure. newTileSource wraps a file in a private MapItem
 * that reads the file header once and keeps the outcome as its status.
 */
package com.miberen.mapapp.mapsforge

import geo.BoundingBox
import util.Logger
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.miberen.mapapp.ActivityPlugin
import com.miberen.mapapp.CoordinateProjector
import com.miberen.mapapp.DownloadController
import com.miberen.mapapp.ErrorReporter
import com.miberen.mapapp.MapItem
import com.miberen.mapapp.ProviderFactory
import com.miberen.mapapp.TileCacheInfo
import com.miberen.mapapp.TiledMapLayer
import mapfile.MapFileReader
import mapfileinfo.MapFileHeader
import render.MapsforgeTileSource
import render.RenderConfig
import java.io.File

/**
 * Adapts and delegates settings to a  [MapsforgeTileSource].
 *
 */
class MapsforgeTileCacheInfo : TileCacheInfo() {

    init {
        isLocal = true
    }

    /**
     * Created on the first successful getRenderer call and reused after that; while it is null,
     * config failure callbacks do nothing.
     */
    private var renderer: DownloadController? = null
    /**
     * Built in initialize; until then getRenderer throws and createConfigView returns null.
     */
    private var renderConfig: RenderConfig? = null

    // set from the init config; the layer itself is created from the base class file
    private var mapFile: File? = null

    /**
     * Defaults to ".png"; setImageExtension can replace it, even with null.
     */
    private var imageExtension: String? = ".png"

    /**
     * Throws unless cacheFile and renderConfig are both set. If building the tile source fails,
     * the error is logged and null is returned, and renderer stays null so the next call tries
     * again.
     */
    override fun getRenderer(ctx: Context): DownloadController? {
        if (cacheFile == null) {
            throw IllegalStateException("map file is null!!")
        }

        if (renderConfig == null) {
            throw IllegalStateException("renderConfig is null!!")
        }

        if (renderer == null) {
            try {
                renderer = MapsforgeTileSource(ctx, cacheFile!!, renderConfig!!)
            } catch (e: Exception) {
                Logger.logError(e)
            }
        }
        return renderer
    }

    /**
     * Falls back to the default bounds when no cached bounds exist.
     */
    override fun getBounds(): BoundingBox {
        return getCachedBounds() ?: BoundingBox.defaultBounds()
    }

    /**
     * Ignores the value, so bounds come only from the cache or the default.
     */
    override fun setBounds(bb: BoundingBox) {}

    /**
     * Replaces the render config's callbacks on every call, so only the latest listener is
     * installed.
     */
    override fun createConfigView(activity: Activity, inflater: LayoutInflater): View? {
        renderConfig?.setCallbacks(object : ActivityPlugin.Callbacks {
            override fun onFinished(errMsg: String) {}

            // Re-attaches the existing layer with the current render config and bumps timeStamp.
            // Before the first getRenderer call there is no renderer, so the call is dropped,
            // including the listener.
            override fun onFail(ctx: Context, configNameSuggestion: String) {
                val layer = renderer
                if (layer != null) {
                    timeStamp = System.currentTimeMillis()
                    layer.attach(ctx, renderConfig!!)
                    configListener?.onFail(ctx, configNameSuggestion)
                }
            }

        })
        return renderConfig?.createView(activity, inflater)
    }

    override fun getRenderConfig(): ActivityPlugin? {
        return renderConfig
    }

    /**
     * Casts initConfig to TileCacheInfo.Config, which throws ClassCastException for any other
     * type. Each call builds a new RenderConfig, which drops callbacks set by an earlier
     * createConfigView.
     */
    override fun initialize(ctx: Context, initConfig: TiledMapLayer.InitConfig, errorReport: ErrorReporter?) {
        super.initialize(ctx, initConfig, errorReport)
        val config = initConfig as TileCacheInfo.Config
        status = 0
        mapFile = config.getFile()
        renderConfig = RenderConfig(ctx).apply {
            this.setTheme(config.getTheme())
        }
    }

    override fun getMapExtensions(): Array<String> {
        return mapExtensions
    }

    override fun getSourceName(): String {
        return sourceName
    }

    /**
     * The context and projector are not used; the header is read when MapFileInfo is constructed.
     */
    override fun newTileSource(ctx: Context, mapFile: File, projectionRegistry: CoordinateProjector): MapItem {
        return MapFileInfo(mapFile)
    }

    override fun setImageExtension(value: String?) {
        imageExtension = value
    }

    override fun getImageExtension(): String? {
        return imageExtension
    }

    companion object {
        private val mapExtensions = arrayOf(".map")

        private const val sourceName = "Mapsforge"
    }

    /**
     * Never lets a header read failure escape the constructor: the exception message becomes a
     * failed status Option, and the header stays null.
     */
    private class MapFileInfo(mapFile: File) : MapItem() {

        companion object {
            /**
             * Rejects null, missing and non-regular files before opening a reader and returning
             * the parsed header.
             */
            private fun readMapFileInfo(file: File?): MapFileHeader {
                return if (file == null) {
                    throw IllegalArgumentException("Map file must not be null !!")
                } else if (!file.isFile || !file.exists()) {
                    throw IllegalArgumentException("Map file is not a file or does not exist !!")
                } else {
                    val mapFile = MapFileReader(file)
                    mapFile.readHeader()
                }
            }
        }

        private var mapFileInfo: MapFileHeader? = null

        private var status: ProviderFactory.Option

        init {
            status = try {
                mapFileInfo = readMapFileInfo(mapFile)
                if (mapFileInfo == null) {
                    ProviderFactory.Option(false, "File info can not be read: ${mapFile.absolutePath}")
                } else {
                    ProviderFactory.Option()
                }
            } catch (e: Exception) {
                ProviderFactory.Option(false, e.message)
            }
        }

        override fun getType(): Int {
            return 12
        }

        /**
         * Returns null when the header could not be read; otherwise passes max latitude, max
         * longitude, min latitude, min longitude, the same argument order used for the fixed boxes
         * in the overlays.
         */
        override fun getBounds(): BoundingBox? {
            return mapFileInfo?.let {
                val mapBounds = it.mapBounds
                BoundingBox(mapBounds.maxLatitude, mapBounds.maxLongitude, mapBounds.minLatitude, mapBounds.minLongitude)
            }
        }

        override fun getSubtitle(): String? {
            return mapFileInfo?.comment
        }

        override fun getStatus(): ProviderFactory.Option {
            return status
        }
    }


}
