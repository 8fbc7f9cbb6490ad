/*
 * Exercises the legend and HTML asset screens, a bulk tile download and the map-file search under
 * Robolectric, with requests answered by a TileServer installed before each test and closed after
 * it. The download test runs as a chain: geocoder naming, layer preparation, the BulkDownloadTask
 * run, the progress view's drawing, then an offline map draw. Each step waits on the main looper
 * for the step before it.
 */
package com.miberen.mapapp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.miberen.mapapp.lrt.BulkDownloadTask
import data.DownloadManager
import geo.BoundingBox
import geocoder.ReverseGeocoder
import mapfiles.MapFileSearch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import tileserver.TileServer
import java.io.File
import java.net.URI
import java.util.concurrent.atomic.AtomicInteger

/**
 * The legend and HTML pages, a bulk download (tiles, geocoder: stand-ins behind the JVM's proxy
 * setting, the app keeping its URLs) and the map-file search.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PagesDownloadSearchTest {

    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var server: TileServer

    @Before
    fun start() {
        val services = mapOf("nominatim.openstreetmap.org" to ReverseGeocoder::answer, "mapfiles.example" to MapFileSearch::answer)
        server = TileServer(services.keys + "atloweb.example", services = services).apply { install() }
    }

    @After
    fun stop() = server.close()

    /**
     * Runs queued main-looper work every 5 ms until done() holds or 20 s pass, then asserts
     * done(), so a timeout fails at the wait itself rather than at a later, less clear check.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    @Test
    fun theLegendShowsItsAssetPage() {
        val act = Robolectric.buildActivity(MapLegendWebviewActivity::class.java).setup().get()
        assertEquals("file:///android_asset/legend.html", shadowOf(act.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun anHtmlAssetPageWithoutALocalizedVariantShowsThePageItself() {
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // chk_loc asks for a localized variant, and legend.html has none here, so the plain asset
        // URL is expected.
        val frag = HtmlAssetFragment().apply { arguments = Bundle().apply { putString("asset.html", "legend.html"); putBoolean("chk_loc", true) } }
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        assertEquals("file:///android_asset/legend.html", shadowOf(frag.requireView() as WebView).lastLoadedUrl)
    }

    @Test
    fun aBulkDownloadIsNamedByTheGeocoderAndFetchesEveryTileOfItsBox() {
        // tiles x 330-331, y 368-369 at zoom 10 (by hand: x = (lon + 180) / 360 * 2^z, y by Mercator), just inside
        val box = BoundingBox(45.08, -63.29, 44.6, -63.98)
        // Zooms 10 and 11 are covered. Columns at zoom 10: (-63.98 + 180) / 360 * 1024 = 330.01
        // and (-63.29 + 180) / 360 * 1024 = 331.97, so 330 and 331. Latitudes 45.08 and 44.6 give
        // rows 368.04 and 369.96, so 368 and 369. Zoom 11 doubles both ranges to 660-663 by
        // 736-739, for 4 + 16 = 20 tiles.
        val start = DownloadManager.DownloadInfo("bbox", AtlTileCacheInfo.AtlOSMMapnikTileCacheInfo::class.java.name, box, 10, 11, 0)
        val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val vm = MapDownloadViewModel()
        var info: DownloadManager.DownloadInfo? = null
        // The callback receives the DownloadInfo the view model started, named from the
        // reverse-geocoded box. It only arrives after main-looper work, hence the wait.
        vm.startFromIntent(act, Intent().putExtra("toStart_blDlInfo", start)) { started, _ -> info = started }
        idleUntil { info != null }
        assertEquals("Halifax County", info!!.name) // the nearest stand-in place to the box's centre
        val layer = vm.tiledLayer!!
        var ready = false
        layer.prepare(ctx, object : TiledMapLayer.TileCallback {
            override fun onReady(layer: TiledMapLayer, msgHeader: String?) { ready = true }
            override fun onError(layer: TiledMapLayer, errCode: TiledMapLayer.TileCallback.ErrorCode, msgHeader: String?) {}
        })
        idleUntil { ready }

        val view = BulkDownloadProgressView(act, null).apply { layout(0, 0, 200, 200) }
        val loaded = mutableMapOf<String, String?>()
        // Delegates every progress call to the view so it still draws its grid, and only
        // intercepts removeTile to record each finished tile's cache path under a "z/x/y" key.
        val listener = object : BulkDownloadTask.TileProgressListener by view {
            override fun removeTile(tx: Long, ty: Long, z: Int, tfPath: String?) {
                synchronized(loaded) { loaded["$z/$tx/$ty"] = tfPath }
                view.removeTile(tx, ty, z, tfPath)
            }
        }
        BulkDownloadTask(ctx, layer, info!!, listener).run()

        val expected = (330..331).flatMap { x -> (368..369).map { y -> "10/$x/$y" } } +
                (660..663).flatMap { x -> (736..739).map { y -> "11/$x/$y" } }
        assertEquals(expected.toSet(), loaded.keys)
        // Fetched URLs are compared as sets, so every tile of the box, and nothing else, must have
        // been requested. The URLs keep the app's own tile host.
        assertEquals(expected.map { "https://atloweb.example/tiles/osm/$it" }.toSet(), server.requests.filter { "/tiles/" in it }.toSet())
        // the last zoom's grid is 4 x 4 cells of 50 px; the top left cell shows its tile (away from its numbers)
        val bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val tile = BitmapFactory.decodeFile(File(loaded.getValue("11/660/736")!!).path)
        // Pixel (40, 2) is 0.8 and 0.04 of the way into the top left 50-px cell. On a 256-px tile
        // that is 204.8 and 10.24, so it should equal tile pixel (205, 10).
        assertEquals(tile.getPixel(205, 10), bmp.getPixel(40, 2))

        // offline (the stand-in gone), a map of the layer centred on that tile draws it from the cache
        server.close()
        val map = ScreenTileMapView2(act).apply { layout(0, 0, 256, 256) }
        // The centre -63.8965 at zoom 11 gives x = 116.1035 / 360 * 2048 ≈ 660.5, and 45.027 gives
        // y ≈ 736.5, the middle of tile 11/660/736. The frame's centre pixel should therefore
        // match that tile's pixel (128, 128).
        map.initMap(act, ActivityHelper.getRootDir(act), layer, object : TileMapViewCallback {}, 45.027, -63.8965, 11)
        val frame = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
        idleUntil { map.draw(Canvas(frame)); frame.getPixel(128, 128) == tile.getPixel(128, 128) }
    }

    @Test
    fun theMapFileSearchFindsTheFilesAroundThePoint() {
        val vm = SearchViewModel()
        // a search that fails on a malformed first answer can be made again
        val calls = AtomicInteger()
        server.close()
        server = TileServer(setOf("mapfiles.example"), services = mapOf("mapfiles.example" to { uri: URI ->
            if (calls.getAndIncrement() == 0) "{}" else MapFileSearch.answer(uri)
        })).apply { install() }
        // The first request gets "{}" and every later one the normal answer. search is called
        // again on each pass of the wait, so a call after the failed one can fill results.
        idleUntil { vm.search(44.65, -63.57); vm.results.value != null }
        assertEquals(listOf("nova-scotia"), vm.results.value!!.map { it.name })
    }
}
