/*
 * Loads an MBTiles database and a Mapsforge file as layers and fetches their tiles through a
 * DefaultTileProvider. Requests are asynchronous: getTile returns null while work runs, and the
 * callback queues each LoadStatus. next() takes that status from the queue, and a later getTile
 * returns the bitmap. The helpers compare bounds to six decimals and colours channel by channel.
 */
package com.miberen.mapapp

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.widget.RadioButton
import android.widget.RadioGroup
import com.miberen.mapapp.TileLoadListener.LoadStatus
import com.miberen.mapapp.mapsforge.MapsforgeTileCacheInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Local map files shown as layers: an MBTiles database and a Mapsforge .map file that the tests
 * write themselves.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalMapSourcesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val results = LinkedBlockingQueue<LoadStatus>()
    /**
     * Lazy because TemporaryFolder creates its root only once the rule runs, so newFolder cannot
     * be called while the test object is built.
     */
    private val provider by lazy {
        DefaultTileProvider(DefaultTileProvider.Config(ctx, 2, tmp.newFolder("sd"), tmp.newFolder("app")) { s, _ -> results.add(s) })
    }

    /**
     * Waits up to 30 seconds for the next status and fails the test if none arrives.
     */
    private fun next() = results.poll(30, TimeUnit.SECONDS) ?: throw AssertionError("no tile result")

    private fun assertBox(n: Double, e: Double, s: Double, w: Double, b: geo.BoundingBox) =
        assertEquals(listOf(n, e, s, w), listOf(b.north, b.east, b.south, b.west).map { (it * 1e6).roundToInt() / 1e6 })

    /** Mapsforge's opaque tiles are RGB 565: a theme's colour comes back within a few steps. */
    private fun assertColor(rgb: Int, pixel: Int) =
        assertTrue(Integer.toHexString(pixel), (0..16 step 8).all { abs((rgb shr it and 0xFF) - (pixel shr it and 0xFF)) <= 8 })

    @Test
    fun mbtilesLayerShowsTheFilesTileAndReportsItsBounds() {
        val file = File(tmp.root, "t.mbtiles")
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFFCC3300.toInt()) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            // MBTiles bounds read west, south, east, north, giving north 50.25, east -70, south
            // 40, west -80.5.
            db.execSQL("INSERT INTO metadata VALUES ('bounds', '-80.5,40,-70,50.25')")
            // TMS rows count from the south: row 20 of zoom 5 is XYZ row 11
            db.execSQL("INSERT INTO tiles VALUES (5, 8, 20, ?)", arrayOf(png))
        }
        val layer = MBTilesTCInfo()
        layer.initialize(ctx, TiledMapLayer.InitConfig(null, "MB", file.path, ".png", 0, 18, 256, true, false), null)
        assertBox(50.25, -70.0, 40.0, -80.5, layer.getBounds()!!)

        val tile = MapTile(layer, 8, 11, 5)
        // The first call starts the load and returns null. After LoadSuccess the tile comes back
        // with the exact colour, since PNG keeps ARGB_8888 pixels lossless.
        assertNull(provider.getTile(ctx, tile))
        assertEquals(LoadStatus.LoadSuccess, next())
        assertEquals(0xFFCC3300.toInt(), provider.getTile(ctx, tile)!!.bitmap!!.getPixel(100, 100))
    }

    @Test
    fun mapsforgeLayerReadsTheHeaderRendersTilesInTheChosenTheme() {
        val map = File(tmp.root, "lake.map")
        TestMaps.writeLake(map)
        val layer = MapsforgeTileCacheInfo()
        layer.initialize(ctx, TileCacheInfo.Config("Lake", map, null), null)
        assertBox(45.1, -75.0, 45.0, -75.1, layer.getBounds())
        assertEquals("Test lake", layer.newTileSource(ctx, map, GdalCrsTransformer.getInstance(ctx)).subtitle)

        // zoom 14 tile (4776, 5890) lies inside the lake
        val tile = MapTile(layer, 4776, 5890, 14)
        assertNull(provider.getTile(ctx, tile))
        // The Mapsforge tile needs two rounds, RetrieveSuccess and then LoadSuccess. Only the
        // third call returns a bitmap.
        assertEquals(LoadStatus.RetrieveSuccess, next())
        assertNull(provider.getTile(ctx, tile))
        assertEquals(LoadStatus.LoadSuccess, next())
        assertColor(0xB3DDFF, provider.getTile(ctx, tile)!!.bitmap!!.getPixel(128, 128))

        // another theme from the settings view: the listener is told and new tiles use it
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val told = mutableListOf<String>()
        // The chosen theme's name arrives through onFail, the only callback that records anything.
        layer.configListener = object : ActivityPlugin.Callbacks {
            override fun onFail(ctx: Context, msg: String) { told.add(msg) }
            override fun onFinished(tag: String) = Unit
        }
        val view = layer.createConfigView(activity, activity.layoutInflater) as RadioGroup
        (0 until view.childCount).map { view.getChildAt(it) as RadioButton }.first { it.text == "OSMARENDER" }.performClick()
        assertEquals(listOf("OSMARENDER"), told)
        val f = File(tmp.root, "t.png")
        // Renders straight into a file, outside the provider, which already holds this tile's
        // bitmap from the old theme.
        layer.getRenderer(ctx)!!.isDownloaded(4776, 5890, 14, f)
        assertColor(0xB5D6F1, f.readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }.getPixel(128, 128))
    }
}
