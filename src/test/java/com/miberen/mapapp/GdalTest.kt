/*
 * Exercises the app's GDAL layers through Robolectric and the GDAL command-line tools. geoTiff
 * builds a 100 by 100 source with gdal_translate, and installed unpacks the data into a fresh
 * cache folder and then constructs AGDL. rendered pulls tiles through a DefaultTileProvider and
 * reads back their PNGs. Every test that needs GDAL calls installed itself, because the
 * TemporaryFolder rule gives each test a new root. Expected boxes and corners are the WGS84 values
 * of the source's UTM corners.
 */
package com.miberen.mapapp

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * GDAL through the app's JNI libraries: data install, raster info and warped 3857 tiles of a
 * GeoTIFF in EPSG:32618 (E 440000-450000, N 5030000-5040000; west half red, east half blue), and
 * the GeoTIFF, GeoPDF and GDAL raster layers that render it; the projection check.
 */
@RunWith(RobolectricTestRunner::class)
class GdalTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val ctx: Context = RuntimeEnvironment.getApplication()

    /** Runs a GDAL tool, without the data paths that AGDL set for this process. */
    private fun run(vararg cmd: String) = assertEquals(0, ProcessBuilder(*cmd).inheritIO()
        .apply { environment().keys.removeAll(listOf("PROJ_LIB", "GDAL_DATA")) }.start().waitFor())

    private fun geoTiff(): File {
        val img = BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB)
        // Columns below 50 are the western half, in red, and the rest are blue, so the colour
        // boundary sits at easting 445000.
        for (x in 0 until 100) for (y in 0 until 100) img.setRGB(x, y, if (x < 50) 0xFF0000 else 0x0000FF)
        val png = File(tmp.root, "src.png").also { ImageIO.write(img, "png", it) }
        val tif = File(tmp.root, "map.tif")
        // -a_ullr takes the upper-left corner and then the lower-right one, so 100 pixels span
        // 10000 m each way: 100 m per pixel, north up.
        run("gdal_translate", "-q", "-a_srs", "EPSG:32618", "-a_ullr", "440000", "5040000", "450000", "5030000", png.path, tif.path)
        return tif
    }

    /** Installs the data; AGDL points GDAL and PROJ at it (an earlier test's folder is gone). */
    private fun installed(): File = tmp.newFolder("cache").also { GDALAppStartInitializer().initialize(ctx, it); AGDL(ctx) }

    /**
     * Fails unless the tile is 256 by 256, then returns its distinct ARGB values, so a tile lying
     * wholly in one colour gives a one-element set.
     */
    private fun pixels(png: String): Set<Int> = ImageIO.read(File(png)).run {
        assertEquals(256, width)
        assertEquals(256, height)
        getRGB(0, 0, width, height, null, 0, width).toSet()
    }

    /** Tiles (x, 5863, 14) of the layer rendered through the app's tile provider: their PNGs' pixels. */
    private fun rendered(layer: TiledMapLayer, vararg xs: Long): List<Set<Int>> {
        val root = tmp.newFolder()
        val done = LinkedBlockingQueue<TileLoadListener.LoadStatus>()
        // The listener puts each load status on the queue, and root serves as both folders of the
        // config.
        val provider = DefaultTileProvider(DefaultTileProvider.Config(ctx, 1, root, root, { status, _ -> done.add(status) }))
        return xs.map { x ->
            val tile = MapTile(layer, x, 5863, 14)
            // A miss returns null and starts the render. Polling up to 30 seconds waits for it, so
            // tiles are made one after another and each file exists before it is read.
            assertNull(provider.getTile(ctx, tile))
            assertEquals(TileLoadListener.LoadStatus.RetrieveSuccess, done.poll(30, TimeUnit.SECONDS))
            pixels(tile.getFile(root).path)
        }.also { provider.shutdown() }
    }

    /** The map's box in WGS84, from PROJ's cs2cs (the corners in infoGivesSizeSrsAndCornersInWgs84). */
    private fun assertMapBox(box: geo.BoundingBox) {
        // The box is the envelope of the four corners: north is ur's latitude, east is lr's
        // longitude, south is ll's latitude and west is ul's longitude.
        assertEquals(45.51173961, box.north, 1e-4)
        assertEquals(-75.63910057, box.east, 1e-4)
        assertEquals(45.42094669, box.south, 1e-4)
        assertEquals(-75.76813159, box.west, 1e-4)
    }

    @Test
    fun geoTiffGeoPdfAndOziLayersGiveTheirBoxAndRenderTheirTiles() {
        installed()
        val tif = geoTiff()
        // gdal_translate writes the same raster as a GeoPDF, so all three layers must give the
        // same box and colours.
        val pdf = File(tmp.root, "map.pdf").also { run("gdal_translate", "-q", "-of", "PDF", tif.path, it.path) }
        // an OZI map: its calibration names the image and puts three of its pixels on the box's corners
        val ozi = File(tmp.root, "map.map").apply { writeText(listOf("OziExplorer Map Data File Version 2.2", "map", "src.png",
            "1 ,Map Code,", "WGS 84,WGS 84,0.0000,0.0000,WGS 84", "Reserved 1", "Reserved 2", "Magnetic Variation,,,E",
            "Map Projection,Latitude/Longitude,PolyCal,No,AutoCalOnly,No,BSBUseWPX,No",
            "Point01,xy,0,0,in, deg,45,30.70437,N,75,46.08790,W, grid,,,,N",
            "Point02,xy,100,100,in, deg,45,25.25680,N,75,38.34603,W, grid,,,,N",
            "Point03,xy,100,0,in, deg,45,30.70437,N,75,38.34603,W, grid,,,,N", "Projection Setup,,,,,,,,,,").joinToString("\r\n")) }
        // In the OZI points, 45°30.70437' N is 45.51174 and 75°46.08790' W is -75.76813, the box's
        // north and west; Point02 gives its south and east the same way. Each layer is
        // initialized, pointed at its file, checked, rendered and disposed before the next one.
        for ((layer, file) in listOf(GeoTiffRenderedMapLayer() to tif, GeoPDFRenderedMapLayer() to pdf, OZIRenderedTiledMapLayer2() to ozi)) {
            layer.initialize(ctx, TiledMapLayer.InitConfig(null, layer.name, layer.name, ".png", 0, 21, 256, true, true), null)
            layer.localMapFile = file
            val info = layer.getMapInfo(ctx, file, GdalCrsTransformer.getInstance(ctx))!!
            assertTrue(info.status.isEnabled)
            assertMapBox(info.bounds)
            // 4745 lies in the red half, 4748 in the blue one, 4700 west of the map.
            val (red, blue, outside) = rendered(layer, 4745, 4748, 4700)
            // A zoom-14 tile is 360/16384, about 0.022 degrees, wide. x 4745 starts near -75.74
            // and 4748 near -75.67, either side of the map's middle near -75.70, while 4700 starts
            // near -76.73, west of -75.77.
            assertEquals(layer.name, setOf(0xFFFF0000.toInt()), red)
            assertEquals(layer.name, setOf(0xFF0000FF.toInt()), blue)
            // ushr 24 leaves only the alpha byte, so every pixel of the tile outside the map must
            // be fully transparent.
            assertTrue(layer.name, outside.all { it ushr 24 == 0 })
            layer.dispose()
        }
    }

    @Test
    fun gdalRasterLayerNeedsTheDataThenGivesItsBoxAndTiles() {
        val tif = geoTiff()
        // An anonymous subclass gives a concrete instance, and the JSON config names the source
        // SRS.
        val layer = object : GdalRasterLayer() {}
        layer.localMapFile = tif
        val config = FileInitConfig("Raster", "raster", """{"s_srs":"EPSG:32618"}""")
        // Initializing before the data is installed must throw with exactly this message.
        assertEquals("GDAL not initialized!", assertThrows(IllegalStateException::class.java) { layer.initialize(ctx, config, null) }.message)

        installed()
        layer.initialize(ctx, config, null)
        // Once installed, the same layer and config give the map's box and render the blue tile.
        assertMapBox(layer.getMapInfo(ctx, tif, GdalCrsTransformer.getInstance(ctx)).bounds)
        assertEquals(listOf(setOf(0xFF0000FF.toInt())), rendered(layer, 4748))
    }

    @Test
    fun projectionCheckReportsProjWithItsVersion() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val check = ProjectionCheck(ctx)
        // runCheck gets an activity and a folder and must report Ok.
        assertEquals(LayerCheck.Status.Ok, check.runCheck(activity, tmp.root))
        assertEquals("PROJ", check.getLabel(ctx))
        // The details must start with proj4j and a major.minor version; on failure the assertion
        // message shows the details.
        assertTrue(check.getDetails(ctx), check.getDetails(ctx).matches(Regex("proj4j \\d+\\.\\d+.*")))
    }

    @Test
    fun initDialogInstallsTheDataThatGdalNeeds() {
        // AGDL cannot be built until the data is installed.
        assertEquals("GDAL not initialized!", assertThrows(IllegalStateException::class.java) { AGDL(ctx) }.message)

        val root = tmp.newFolder("cache")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The dialog takes its cache folder from the cache_root argument.
        val dialog = GdalInitDialog().apply { arguments = Bundle().apply { putString("cache_root", root.path) } }
        dialog.show(activity.supportFragmentManager, "frDlg")
        val success = ctx.getString(R.string.init_success)
        val result = { dialog.view?.findViewById<TextView>(R.id.tv_result)?.text?.toString() }
        val end = System.currentTimeMillis() + 30_000
        // Idles the main looper and sleeps between checks so the dialog's install can post its
        // result, giving up after 30 seconds.
        while (result() != success && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(success, result())
        // The flipper's second child must be the one on display once the install has succeeded.
        assertEquals(1, dialog.requireView().findViewById<ViewFlipper>(R.id.view_flipper).displayedChild)

        val defs = File(root, "defs")
        // The install stores the absolute path of root/defs in the default preferences under
        // gdal_defs_dir. The three files must exist there.
        assertEquals(defs.absolutePath, PreferenceManager.getDefaultSharedPreferences(ctx).getString("gdal_defs_dir", null))
        for (name in listOf("proj.db", "nad27", "gdalvrt.xsd")) assertTrue(name, File(defs, name).isFile)
        // With the data in place, building AGDL no longer throws.
        AGDL(ctx)
    }

    @Test
    fun infoGivesSizeSrsAndCornersInWgs84() {
        installed()
        val tif = geoTiff()
        val agdl = AGDL(ctx)
        // The parsed info of the GeoTIFF has no error and needs no RGB expansion.
        val info = GdalDefsInstaller.parseSourceInfo(agdl.getInfo(tif.path))
        assertFalse(info.hasError())
        assertFalse(info.needsRgbExpand())
        val json = info.getJson()
        assertEquals("[100,100]", json.getJSONArray("size").toString())
        assertTrue(json.getString("s_srs").contains("+proj=utm +zone=18"))
        // The upper-left corner is the one given to -a_ullr, in metres.
        assertEquals("[440000,5040000]", json.getJSONObject("corners").getJSONArray("ul").toString())
        // Expected from PROJ's cs2cs EPSG:32618 -> EPSG:4326, as [lon, lat].
        val expected = mapOf("ul" to (-75.76813159 to 45.51095049), "ll" to (-75.76691012 to 45.42094669),
            "ur" to (-75.64011851 to 45.51173961), "lr" to (-75.63910057 to 45.42173334))
        val corners = json.getJSONObject("cornersLatLon")
        for ((key, lonLat) in expected) {
            // Each corner is compared as [lon, lat] to within 1e-4 degree.
            assertEquals(key, lonLat.first, corners.getJSONArray(key).getDouble(0), 1e-4)
            assertEquals(key, lonLat.second, corners.getJSONArray(key).getDouble(1), 1e-4)
        }

        val prj = File(tmp.root, "map.prj")
        // The shell is needed for the redirect. gdalsrsinfo writes the zone's ESRI WKT into a .prj
        // file, whose SRS info must then name UTM zone 18.
        run("sh", "-c", "gdalsrsinfo -o wkt_esri EPSG:32618 > '${prj.path}'")
        assertTrue(agdl.getSRSInfo(prj.path).contains("+proj=utm +zone=18"))

        // A missing file yields info carrying a non-empty error message, not an exception.
        val missing = GdalDefsInstaller.parseSourceInfo(agdl.getInfo(File(tmp.root, "none.tif").path))
        assertTrue(missing.hasError())
        assertTrue(missing.getErrorMessage()!!.isNotEmpty())
    }
}
