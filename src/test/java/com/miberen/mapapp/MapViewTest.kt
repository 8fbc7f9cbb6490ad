/*
 * Puts a real ScreenTileMapView2 through tile drawing, panning, zoom buttons, taps and a zoom
 * animation, against a loopback HTTP server. The server answers every tile request with a solid
 * 256-pixel PNG whose colour encodes the tile's zoom, column and row. Each test reads pixels of
 * the drawn view to tell which tile landed where, and checks the order of map notifications
 * through the callback's event list. setUp starts the server, points a layer at it, initialises
 * the view at zoom 2 on 0, 0 and lays it out at 512 by 512; tearDown releases the view, then stops
 * the server.
 */
package com.miberen.mapapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.map.overlay.BoundingBoxOverlay
import com.miberen.mapapp.ui.SMZoomControls
import com.sun.net.httpserver.HttpServer
import geo.BoundingBox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/**
 * A 512 x 512 map view at zoom 2 centred on 0, 0, its tiles served from a loopback server, each tile
 * in a colour of its own.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MapViewTest {

    /**
     * Holds the tile cache folder passed to initMap, and is deleted after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    /**
     * Tile paths the server was asked for; they are written from server threads, so every access
     * locks on the list.
     */
    private val hits = mutableListOf<String>()
    /**
     * Callback notifications in arrival order; tests compare the whole list, so one extra or
     * missing notification fails.
     */
    private val events = mutableListOf<String>()
    private lateinit var view: ScreenTileMapView2

    /**
     * Gives each tile its own colour while the components stay under 256: zoom 2, column 1, row 1
     * gives rgb(100, 40, 40).
     */
    private fun colour(z: Int, x: Int, y: Int) = Color.rgb(z * 50, x * 30 + 10, y * 30 + 10)

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/t/") { ex ->
            val (z, x, y) = ex.requestURI.path.removeSuffix(".png").split("/").takeLast(3).map { it.toInt() }
            synchronized(hits) { hits.add("$z/$x/$y") }
            val bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).apply { eraseColor(colour(z, x, y)) }
            val png = ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            // The body length is sent before the body, and the stream is closed after writing.
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        // A cached thread pool lets the server answer several tile requests at once.
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.start()
        val base = "http://${server.address.hostString}:${server.address.port}/t/"
        // An anonymous layer whose tile source builds OSM-style z/x/y URLs under the server's
        // base, the form the handler parses back.
        val layer = object : MapLayerBase(0, "mv", ".png", 18, "xxx") {
            override fun createTileSource() = TileSource.OsmSource(base, ".png")
        }
        val callback = object : TileMapViewCallback {
            override fun onMapReady(tileMapView: ScreenTileMapView2) { events.add("ready") }
            override fun onZoomChanged(zoomLevel: Int) { events.add("zoom $zoomLevel") }
            // Returns the result of add, which is true for a list.
            override fun onSingleTapConfirmed(e: MotionEvent) = events.add("tap")
            override fun onLongPress(e: MotionEvent) { events.add("long") }
        }
        view = ScreenTileMapView2(ctx)
        // Centre 0, 0 at zoom 2; initMap's ready and zoom 2 notifications are the first two events
        // every test sees.
        view.initMap(ctx, tmp.newFolder("cache"), layer, callback, 0.0, 0.0, 2)
        // Measuring and laying out by hand gives the view its 512 by 512 size without a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 512, 512)
    }

    @After
    fun tearDown() {
        view.release()
        server.stop(0)
    }

    /**
     * Advances the paused main looper by ms and runs whatever falls due; 0 runs only what is
     * already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Draws the view until each pixel (x, y) has its colour, and returns the last frame. */
    private fun awaitPixels(vararg expected: Triple<Int, Int, Int>): Bitmap {
        // Downloads finish on other threads, so the loop redraws into one bitmap every 50 ms,
        // clearing it first. It stops when all pixels match, or after 20 seconds of wall time it
        // reports each pixel's actual and expected colour in hex.
        val bmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)
        val until = System.currentTimeMillis() + 20_000
        while (true) {
            // Lets main-thread callbacks from finished downloads run before drawing.
            idle(0)
            bmp.eraseColor(0)
            view.draw(Canvas(bmp))
            if (expected.all { (x, y, c) -> bmp.getPixel(x, y) == c }) return bmp
            if (System.currentTimeMillis() > until) {
                throw AssertionError(expected.joinToString { (x, y, c) -> "($x,$y) ${Integer.toHexString(bmp.getPixel(x, y))} not ${Integer.toHexString(c)}" })
            }
            Thread.sleep(50)
        }
    }

    /**
     * Down time defaults to now; a gesture passes one shared down time so its moves and up belong
     * to the same gesture.
     */
    private fun touch(action: Int, x: Float, y: Float, down: Long = SystemClock.uptimeMillis()) =
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun tilesAreDrawnAroundTheCentreAndAnOverlayAboveThem() {
        // Nothing but initMap's two notifications has arrived before any touch.
        assertEquals(listOf("ready", "zoom 2"), events)
        // the centre 0, 0 is the corner of tiles 1 and 2 of zoom 2: tile (1, 1) from 0 to 256, (2, 2) from 256 to 512
        awaitPixels(Triple(10, 10, colour(2, 1, 1)), Triple(500, 300, colour(2, 2, 2)))

        val m = TileMath()
        // At zoom 2 the world is 1024 pixels wide with the centre at 512, so world pixels 384 and
        // 640 fall on view pixels 128 and 384. The box spans the middle half, with north at world
        // y 384 and south at 640.
        val box = BoundingBox(m.tileYToLat(384.0, 2, 256), m.tileXToLon(640.0, 2, 256), m.tileYToLat(640.0, 2, 256), m.tileXToLon(384.0, 2, 256))
        // The overlay is added once tiles show; the later check that (200, 200) still has tile (1,
        // 1)'s colour shows its inside is not painted over.
        view.addOverlay(BoundingBoxOverlay(ctx, box, null, Color.MAGENTA))
        // the box's outline runs from (128, 128) to (384, 384) over the tiles
        awaitPixels(Triple(128, 200, Color.MAGENTA), Triple(300, 384, Color.MAGENTA), Triple(200, 200, colour(2, 1, 1)))
    }

    @Test
    fun aDragOf256PixelsMovesTheCentreByAQuarterOfTheWorld() {
        // All events share this down time, so both moves continue one drag.
        val t = SystemClock.uptimeMillis()
        // The drag goes from (400, 300) to (144, 172), 256 pixels left and 128 up. This moves the
        // centre a quarter of the 1024-pixel world east, to longitude 90, and 128 world pixels
        // south.
        touch(MotionEvent.ACTION_DOWN, 400f, 300f, t)
        touch(MotionEvent.ACTION_MOVE, 300f, 250f, t)
        touch(MotionEvent.ACTION_MOVE, 144f, 172f, t)
        idle(200)
        touch(MotionEvent.ACTION_UP, 144f, 172f, t)
        val c = view.getMapCenter()
        assertEquals(90.0, c.lon, 1e-6)
        assertEquals(TileMath().tileYToLat(512.0 + 128, 2, 256), c.lat, 1e-6)
        // Centre world x 768 puts the left edge at 512, column 2, and centre y 640 puts the top at
        // 384, row 1, so the top-left pixel shows tile (2, 1).
        awaitPixels(Triple(10, 10, colour(2, 2, 1)))
    }

    @Test
    fun theZoomControlsZoomInAndOutByOneLevelAndLoadItsTiles() {
        // The controls are built alone, and their listener forwards zoom in and out straight to
        // the view.
        val controls = SMZoomControls(ctx)
        controls.setOnZoomClickListener(object : SMZoomControls.ZoomListener {
            override fun onZoomIn() { view.zoomIn(null) }
            override fun onZoomOut() { view.zoomOut(null) }
            override fun onZoomLabelClicked() {}
            override fun onZoomLabelLongClicked() = false
        })
        awaitPixels(Triple(10, 10, colour(2, 1, 1)))
        // Child 2 is clicked to zoom in; 400 ms of looper time lets the zoom finish, after which
        // the base scale is back to 1.
        controls.getChildAt(2).performClick()
        idle(400)
        assertEquals(3, view.zoomLevel)
        assertEquals(1f, view.baseScale)
        // at zoom 3 the centre is the corner of tiles 3 and 4
        awaitPixels(Triple(10, 10, colour(3, 3, 3)), Triple(500, 500, colour(3, 4, 4)))
        // The zoom 3 tile must have been requested from the server, not only drawn from zoom 2.
        assertTrue(synchronized(hits) { hits.contains("3/3/3") })

        // Child 0 is clicked to zoom out, back to level 2.
        controls.getChildAt(0).performClick()
        idle(400)
        assertEquals(2, view.zoomLevel)
        // Each button press adds exactly one zoom notification, in order.
        assertEquals(listOf("ready", "zoom 2", "zoom 3", "zoom 2"), events)
        awaitPixels(Triple(10, 10, colour(2, 1, 1)))
    }

    @Test
    fun aDoubleTapZoomsInAndTapsAndLongPressesAreReported() {
        // A tap followed by 500 ms of looper time, longer than the double-tap window, is confirmed
        // as a single tap. A down held for 1000 ms then gives a long press.
        touch(MotionEvent.ACTION_DOWN, 256f, 256f)
        touch(MotionEvent.ACTION_UP, 256f, 256f)
        idle(500)
        val t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 256f, 256f, t)
        idle(1000)
        touch(MotionEvent.ACTION_UP, 256f, 256f, t)
        assertEquals(listOf("ready", "zoom 2", "tap", "long"), events)

        // Two taps 100 ms apart form a double tap, which zooms in one level; tapping the centre
        // keeps longitude 0.
        touch(MotionEvent.ACTION_DOWN, 256f, 256f)
        touch(MotionEvent.ACTION_UP, 256f, 256f)
        idle(100)
        touch(MotionEvent.ACTION_DOWN, 256f, 256f)
        touch(MotionEvent.ACTION_UP, 256f, 256f)
        idle(400)
        assertEquals(3, view.zoomLevel)
        assertEquals(0.0, view.getMapCenter().lon, 1e-9)
        awaitPixels(Triple(10, 10, colour(3, 3, 3)))
    }

    @Test
    fun aZoomAnimationSetsTheLevelAndTheScaleBetweenItsEnds() {
        // applyFrame takes the elapsed time directly, so the frames are chosen without running any
        // clock.
        val anim = ZoomAnimation(300, 14.0, 12.0)
        anim.setMapView(view)
        // a third of the time is a quarter of the way: 13.5, so level 13 at scale 1.5
        anim.applyFrame(100)
        assertEquals(13, view.zoomLevel)
        assertEquals(1.5f, view.baseScale, 1e-3f)
        anim.applyFrame(300)
        assertEquals(13, view.zoomLevel)
    }
}
