/*
 * Renders map tiles on demand: each isDownloaded call runs a mapsforge renderer job for one tile
 * and writes the result to the given file as PNG. The render theme is parsed on its own thread as
 * a RenderThemeFuture. This happens once at construction and again whenever attach hands over a
 * RenderConfig. The field is volatile, so a render on another thread sees the newest future.
 */
package render

import android.content.Context
import com.miberen.mapapp.ActivityPlugin
import com.miberen.mapapp.DownloadController
import org.mapsforge.core.model.Tile
import org.mapsforge.map.android.graphics.AndroidGraphicFactory
import org.mapsforge.map.layer.cache.InMemoryTileCache
import org.mapsforge.map.layer.renderer.DatabaseRenderer
import org.mapsforge.map.layer.renderer.RendererJob
import org.mapsforge.map.model.DisplayModel
import org.mapsforge.map.reader.MapFile
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture
import java.io.File

/**
 * Renders the 256 px tiles of a Mapsforge .map file with the mapsforge renderer on Android
 * graphics, in the render theme of a [RenderConfig].
 */
class MapsforgeTileSource(ctx: Context, mapFile: File, renderConfig: RenderConfig) : DownloadController {

    private val mapDataStore = MapFile(mapFile)
    private val displayModel = DisplayModel().apply { setFixedTileSize(TILE_SIZE) }
    private val renderer: DatabaseRenderer

    @Volatile
    private var theme: RenderThemeFuture

    init {
        // The Android graphic factory must exist before the renderer and the theme future below
        // are built, since both are given its INSTANCE.
        AndroidGraphicFactory.createInstance(ctx.applicationContext)
        // labels are drawn tile by tile: the cache the renderer asks for neighbouring tiles stays empty
        renderer = DatabaseRenderer(mapDataStore, AndroidGraphicFactory.INSTANCE, InMemoryTileCache(1), null, true, false, null)
        theme = loadTheme(renderConfig)
    }

    private fun loadTheme(config: RenderConfig): RenderThemeFuture =
        RenderThemeFuture(AndroidGraphicFactory.INSTANCE, config.getXmlRenderTheme(), displayModel).also { Thread(it).start() }

    /**
     * Takes the render theme of the given [RenderConfig] for the tiles rendered from now on.
     */
    override fun attach(ctx: Context, plugin: ActivityPlugin) {
        // The plugin must be a RenderConfig; anything else throws a ClassCastException.
        theme = loadTheme(plugin as RenderConfig)
    }

    /**
     * Renders tile ([x], [y], [z]) into [file] as PNG.
     *
     * @return false if the renderer gave no image
     */
    override fun isDownloaded(x: Long, y: Long, z: Int, file: File): Boolean {
        // Tile numbers are narrowed to Int and the zoom to Byte, the types the mapsforge Tile
        // takes.
        val job = RendererJob(Tile(x.toInt(), y.toInt(), z.toByte(), TILE_SIZE), mapDataStore, theme, displayModel, 1f, false, false)
        val bitmap = renderer.executeJob(job) ?: return false
        try {
            file.outputStream().use { bitmap.compress(it) }
        } finally {
            // This runs in finally, so the bitmap's reference is dropped even when compressing or
            // writing the file throws.
            bitmap.decrementRefCount()
        }
        return true
    }

    companion object {
        private const val TILE_SIZE = 256
    }
}
