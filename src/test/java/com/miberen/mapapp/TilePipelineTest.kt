/*
 * Tests the tile pipeline end to end against an HTTP server on the loopback address. The server
 * counts hits per path and answers with one generated PNG, a 404 or a long stall, while the
 * listener files every reported status into a per-tile queue. Each test asks a provider or cache
 * manager for a tile, which returns null at first and loads in the background. The test then takes
 * statuses from the queue in order, asks again, and checks the server's hit counts to see whether
 * the network was used.
 */
package com.miberen.mapapp

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import com.miberen.mapapp.TileLoadListener.LoadStatus
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tiles of a layer are fetched from a loopback tile server, cached on disk and in memory and
 * served by the two providers a map view uses.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TilePipelineTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private lateinit var base: String
    private val hits = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * Keyed by tile key; each queue holds that tile's statuses in the order the listener got them.
     */
    private val results = ConcurrentHashMap<String, LinkedBlockingQueue<LoadStatus>>()
    private val listener = TileLoadListener { status, tile -> queueOf(tile).add(status) }

    /**
     * Built lazily under NATIVE graphics mode, so the server sends a real 256x256 PNG that the
     * pipeline can decode.
     */
    private val png: ByteArray by lazy {
        val bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
        ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            hits.getOrPut(path) { AtomicInteger() }.incrementAndGet()
            // Paths under /slow/ stall, paths under /tiles/ get the PNG, and anything else gets a
            // 404 with no body (length -1).
            when {
                // Stalls without a response, so the request fails by read timeout, as the last
                // check of the failure test expects.
                path.startsWith("/slow/") -> Thread.sleep(11_000)
                path.startsWith("/tiles/") -> {
                    ex.sendResponseHeaders(200, png.size.toLong())
                    ex.responseBody.use { it.write(png) }
                }
                else -> ex.sendResponseHeaders(404, -1)
            }
            ex.close()
        }
        // A cached pool keeps the stalled request from holding up the others.
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.start()
        base = "http://${server.address.hostString}:${server.address.port}"
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * A plain layer whose tiles come from base/dir/zoom/x/y.png, as the hit paths below show.
     */
    private fun xyzLayer(name: String, dir: String) = object : MapLayerBase(0, name, ".png", 18, "xxx") {
        override fun createTileSource() = TileSource.OsmSource("$base/$dir/", ".png")
    }

    private fun hitsOf(path: String) = hits[path]?.get() ?: 0

    private fun queueOf(tile: MapTile) = results.getOrPut(tile.key) { LinkedBlockingQueue() }

    /** The callback's next [n] statuses for the tile. */
    private fun next(tile: MapTile, n: Int = 1) = List(n) {
        // Waits up to 20 s per status and fails the test when one does not come.
        queueOf(tile).poll(20, TimeUnit.SECONDS) ?: throw AssertionError("no result for $tile")
    }

    /**
     * The tile's next status, asking for the tile again while none comes, as the map's next draw
     * does: a load of it that has reported but not yet marked itself done drops a new request.
     */
    private fun nextAskingAgain(provider: DefaultTileProvider, tile: MapTile) = (1..20).firstNotNullOfOrNull {
        // Up to 20 one-second waits; each empty wait requests the tile again and yields null, so
        // the search goes on.
        queueOf(tile).poll(1, TimeUnit.SECONDS) ?: run { provider.getTile(ctx, tile); null }
    } ?: throw AssertionError("no result for $tile")

    @Test
    fun defaultProviderDownloadsCachesOnDiskAndInMemoryAndServesOnlyCachedTilesOffline() {
        val sd = tmp.newFolder("sd")
        val provider = DefaultTileProvider(DefaultTileProvider.Config(ctx, 2, sd, tmp.newFolder("app"), listener))
        val layer = xyzLayer("osm", "tiles")
        // x 5, y 11, zoom 5, as the file and URL paths 5/5/11 show.
        val tile = MapTile(layer, 5, 11, 5)

        assertNull(provider.getTile(ctx, tile))
        // the disk lookup misses, then the download succeeds
        assertEquals(listOf(LoadStatus.LoadFail, LoadStatus.LoadSuccess), next(tile, 2))
        assertTrue(File(sd, "osm/5/5/11.png").isFile)
        assertEquals(256, provider.getTile(ctx, tile)!!.bitmap!!.width)

        // With memory cleared, the tile comes back from disk: only LoadSuccess is reported, and
        // the server still has one hit.
        provider.clearCache()
        assertNull(provider.getTile(ctx, tile))
        assertEquals(listOf(LoadStatus.LoadSuccess), next(tile))
        assertNotNull(provider.getTile(ctx, tile))
        assertEquals(1, hitsOf("/tiles/5/5/11.png"))

        // Offline, a tile not on disk is never fetched (zero hits for 5/6/11), while the cached
        // one is still read from disk.
        provider.setOffline(true)
        provider.clearCache()
        val uncached = MapTile(layer, 6, 11, 5)
        assertNull(provider.getTile(ctx, uncached))
        assertNull(provider.getTile(ctx, tile))
        assertEquals(LoadStatus.LoadSuccess, nextAskingAgain(provider, tile))
        assertNotNull(provider.getTile(ctx, tile))
        assertNull(provider.getTile(ctx, uncached))
        assertEquals(0, hitsOf("/tiles/5/6/11.png"))
        provider.shutdown()
    }

    @Test
    fun cacheManagerStoresAnMbtilesLayersTileAsARowWithTheTmsRowFlipped() {
        val mbtiles = File(tmp.root, "cache.mbtiles")
        val layer = MBTilesTCInfo()
        layer.initialize(ctx, TiledMapLayer.InitConfig("$base/tiles/", "MBTiles", mbtiles.path, ".png", 0, 18, 256, false, true), null)
        val manager = TileCacheManager(TileCacheConfig(ctx, 2, listener, tmp.newFolder("ext"), tmp.newFolder("int")))
        val tile = MapTile(layer, 3, 1, 2)

        assertNull(manager.getTile(ctx, tile))
        assertEquals(listOf(LoadStatus.LoadFail, LoadStatus.LoadSuccess), next(tile, 2))
        SQLiteDatabase.openDatabase(mbtiles.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT tile_row FROM tiles WHERE zoom_level = 2 AND tile_column = 3", null).use {
                assertTrue(it.moveToFirst())
                // The column and zoom match the request, but the row is flipped: at zoom 2, 2^2 -
                // 1 - 1 = 2.
                assertEquals(2L, it.getLong(0))
            }
        }
        assertNotNull(manager.getTile(ctx, tile)!!.bitmap)
        assertEquals(1, hitsOf("/tiles/2/3/1.png"))
        manager.close()
    }

    @Test
    fun failedDownloadsAreReportedAndNoRetryLayersAreNotAskedAgain() {
        val manager = TileCacheManager(TileCacheConfig(ctx, 2, listener, tmp.newFolder("ext"), tmp.newFolder("int")))
        val gone = MapTile(xyzLayer("nr", "nr").apply { retryMode = TiledMapLayer.RetryMode.NoRetry }, 1, 1, 1)
        val again = MapTile(xyzLayer("r", "r"), 1, 1, 1)
        val slow = MapTile(xyzLayer("s", "slow"), 0, 0, 0)
        // Each failed tile reports two failures: the cache lookup and then the download.
        val failed = listOf(LoadStatus.LoadFail, LoadStatus.LoadFail)

        for (t in listOf(gone, again, slow)) assertNull(manager.getTile(ctx, t))
        assertEquals(failed, next(gone, 2))
        // The NoRetry tile now returns its failure result, with the 404, instead of null, and the
        // server was asked only once.
        val failure = manager.getTile(ctx, gone)!!
        assertEquals(TileResult.Status.Error_Retrieve, failure.status)
        assertEquals(404, failure.responseCode)
        assertEquals(1, hitsOf("/nr/1/1/1.png"))

        assertEquals(failed, next(again, 2))
        // The retrying layer returns null again and downloads a second time, so there are two
        // hits.
        assertNull(manager.getTile(ctx, again))
        assertEquals(failed, next(again, 2))
        assertEquals(2, hitsOf("/r/1/1/1.png"))

        assertEquals(failed, next(slow, 2)) // read timeout
        manager.close()
    }

    @Test
    fun renderedLayersTilesGoThroughTheRenderExecutorAndAFailedRenderIsReportedAsFailure() {
        val provider = DefaultTileProvider(DefaultTileProvider.Config(ctx, 2, tmp.newFolder("sd"), tmp.newFolder("app"), listener))
        val layer = object : TiledMapLayer() {
            override fun needsRendering() = true
            override fun getRenderer(ctx: Context) = object : DownloadController {
                override fun attach(ctx: Context, plugin: ActivityPlugin) = Unit
                override fun isDownloaded(x: Long, y: Long, z: Int, file: File): Boolean {
                    // Only x 0 renders, writing the PNG into the given file; any other tile fails.
                    if (x != 0L) return false
                    file.writeBytes(png)
                    return true
                }
            }
        }
        layer.initialize(ctx, TiledMapLayer.InitConfig(null, "Rendered", "rendered", ".png", 0, 18, 256, false, true), null)
        val drawn = MapTile(layer, 0, 1, 3)
        val failing = MapTile(layer, 1, 1, 3)

        assertNull(provider.getTile(ctx, drawn))
        assertNull(provider.getTile(ctx, failing))
        assertEquals(listOf(LoadStatus.RetrieveSuccess), next(drawn))
        assertEquals(listOf(LoadStatus.RetrieveFail), next(failing))
        // After rendering, the next request loads the written file, reporting LoadSuccess.
        assertNull(provider.getTile(ctx, drawn))
        assertEquals(listOf(LoadStatus.LoadSuccess), next(drawn))
        assertNotNull(provider.getTile(ctx, drawn)!!.bitmap)
        provider.shutdown()

        // with one thread and a queue of two, a fourth request drops the oldest waiting one, which is no longer pending
        val gate = CountDownLatch(1)
        val slow = object : TiledMapLayer() {
            override fun needsRendering() = true
            override fun getRenderer(ctx: Context) = object : DownloadController {
                override fun attach(ctx: Context, plugin: ActivityPlugin) = Unit
                override fun isDownloaded(x: Long, y: Long, z: Int, file: File) = gate.await(5, TimeUnit.SECONDS)
            }
        }
        slow.initialize(ctx, TiledMapLayer.InitConfig(null, "Slow", "slow", ".png", 0, 18, 256, false, true), null)
        val executor = MapTileRenderExecutor(ctx, MemoryTileCache(4), tmp.newFolder("sd2"), tmp.newFolder("app2"), 1, 1)
        (0L..3L).forEach { executor.requestTile(MapTile(slow, it, 1, 3), listener) }
        // Of four requests, the dropped one is no longer counted, leaving three.
        assertEquals(3, executor.pendingCount)
        // Opening the gate ends the blocked render before shutdown.
        gate.countDown()
        executor.shutdown()
    }
}
