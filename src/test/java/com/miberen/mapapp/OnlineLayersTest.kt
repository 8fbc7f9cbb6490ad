/*
 * Checks every registered online map layer and overlay end to end. Each layer is instantiated
 * reflectively, asked for its label, description, attributions, overlays and attribution view,
 * prepared, and made to download one tile through a TileCacheManager. A TileServer installed for
 * all the layers' hosts records each request URL. The rows table pairs each class's simple name
 * with the tile to fetch and the request expected, built by the wms, wmts and xyz helpers. Load
 * results arrive from the cache per tile key in blocking queues, which the test polls with a
 * timeout.
 */
package com.miberen.mapapp

import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import com.miberen.mapapp.TileLoadListener.LoadStatus
import com.miberen.mapapp.layers.CanadaBasemapFRMapLayer
import com.miberen.mapapp.layers.CanadaBasemapMapLayer
import geo.BoundingBox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import tileserver.TileServer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Every online layer, made as the layer provider makes it, fetches a tile from its server (the
 * tile-server stand-in, reached under the layer's own URL through the JVM's proxy setting).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the stand-in's certificate is made for
class OnlineLayersTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * A tile's column, row and zoom, with its EPSG:3857 box written as WMS BBOX text; the box is
     * empty where no row reads it.
     */
    private class Tile(val x: Long, val y: Long, val z: Int, val bbox3857: String)

    /** The expected request ("*" at the end: a prefix) and whether tile (0, 0, 8) lies outside the layer. */
    private data class Row(val tile: Tile, val url: String, val bounded: Boolean = true)

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: TileServer
    private lateinit var manager: TileCacheManager
    /**
     * Keyed by tile key; statuses come from the cache's listener while the test polls, so the map
     * and each queue are concurrent.
     */
    private val results = ConcurrentHashMap<String, LinkedBlockingQueue<LoadStatus>>()

    // Boxes worked out by hand: x = -20037508.342789244 + col * 40075016.68557849 / 2^z, y likewise from the top.
    private val a = Tile(74, 84, 8, "-8453323.832114,6731350.458906,-8296780.798186,6887893.492834")
    private val halifax = Tile(82, 92, 8, "-7200979.56069,5479006.187481,-7044436.526762,5635549.221409")
    private val bc = Tile(40, 82, 8, "-13775786.985668,7044436.526762,-13619243.95174,7200979.56069")
    private val yk = Tile(31, 68, 8, "-15184674.29102,9236039.001754,-15028131.257092,9392582.035682")
    /**
     * Tiles without a box are used only by rows whose URL carries the tile numbers, or whose box
     * is given explicitly.
     */
    private val harbour = Tile(662, 739, 11, "")
    private val sk = Tile(1, 2, 3, "")
    private val ottawa = Tile(296, 366, 10, "")

    private val geogratis = "https://maps.geogratis.gc.ca/wms"
    private val service = "https://atloweb.example/tiles"
    private val cbmt = "https://maps-cartes.services.geo.ca/server2_serveur2/rest/services/BaseMaps"
    private val ns = "https://nsgiwa.novascotia.ca/arcgis/rest/services/BASE"

    /**
     * Builds the expected GetMap row: version 1.3.0 names the projection CRS and older versions
     * SRS. The image is 256 by 256, and TRANSPARENT=TRUE appears only when asked for.
     */
    private fun wms(url: String, version: String, layers: String, format: String, t: Tile = a, styles: String = "",
                    transparent: Boolean = false, crs: String = "EPSG:3857", bbox: String = t.bbox3857) = Row(
        t, "$url?SERVICE=WMS&REQUEST=GetMap&VERSION=$version&LAYERS=$layers&STYLES=$styles&" +
                (if (version == "1.3.0") "CRS" else "SRS") + "=$crs&BBOX=$bbox&WIDTH=256&HEIGHT=256&FORMAT=$format" +
                if (transparent) "&TRANSPARENT=TRUE" else ""
    )

    /**
     * The WMTS path carries zoom, then row y, then column x, the reverse of the xyz order.
     */
    private fun wmts(service: String, layer: String, t: Tile = a) =
        Row(t, "$service/MapServer/WMTS/tile/1.0.0/$layer/default/GoogleMapsCompatible/${t.z}/${t.y}/${t.x}.png")

    /**
     * xyz rows default to unbounded, so the check on tile (0, 0, 8) is skipped for them unless a
     * row sets bounded; an ext of "*" turns the URL into a prefix.
     */
    private fun xyz(key: String, ext: String = "", t: Tile = a) = Row(t, "$service/$key/${t.z}/${t.x}/${t.y}$ext", false)

    private val hrdem = "https://datacube.services.geo.ca/ows/elevation"

    /**
     * Keyed by the layer class's simple name. The CanVec rows are added below, one per theme; a
     * theme missing from the name map gets its first letter capitalised, so elevation gives
     * CanVecElevationOverlay.
     */
    private val rows = mapOf(
        "CanadaBasemap3857WMTSMapLayer" to wmts("$cbmt/CBMT_CBCT_GEOM_3857", "BaseMaps_CBMT_CBCT_GEOM_3857").copy(bounded = false),
        "CanMatrixTileCacheInfo" to xyz("canmtx", ".jpg", ottawa).copy(bounded = true),
        "OpenTopoMapsTileCacheInfo" to xyz("otm", ".png"),
        "OutdoorsTCInfo" to xyz("tfOutd", "*"),
        "ToporamaTileCacheInfo" to wms("$geogratis/toporama_en", "1.3.0", "WMS-Toporama", "image/png"),
        "ToporamaFrTileCacheInfo" to wms("http://wms.ess-ws.nrcan.gc.ca/wms/toporama_fr", "1.1.1", "SCW-Toporama", "image/jpeg"),
        "CanTopoTileCacheInfo" to xyz("cantopo", ".jpg").copy(bounded = true),
        "CanadaDEMMapLayer" to wms("$geogratis/elevation_en", "1.1.1", "cdem.color-shaded-relief", "image/jpeg", transparent = true),
        "ENCNauticalChartsMapLayer" to wms(
            "https://egisp.dfo-mpo.gc.ca/arcgis/rest/services/chs/ENC_MaritimeChartService/MapServer/exts/MaritimeChartService/WMSServer",
            "1.3.0", "0,1,2,3,4,5,6,7", "image/png"
        ),
        "HRDEMDSMMapLayer" to wms(hrdem, "1.3.0", "dsm-hillshade", "image/png"),
        "HRDEMDTMMapLayer" to wms(hrdem, "1.3.0", "dtm-hillshade", "image/png"),
        "HRDEMSlopeMapLayer" to wms(hrdem, "1.3.0", "dtm-slope", "image/png"),
        "HRDEMAspectMapLayer" to wms(hrdem, "1.3.0", "dtm-aspect", "image/png"),
        "OntarioLioTopoMapLayer" to wmts(
            "https://ws.lioservices.lrc.gov.on.ca/arcgis1/rest/services/LIO_Cartographic/LIO_Topographic", "LIO_Cartographic_LIO_Topographic"
        ),
        "QuebecTopoMapLayer" to Row(
            a, "https://servicesmatriciels.mern.gouv.qc.ca/erdas-iws/ogc/wmts/Cartes_Images?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0" +
                    "&LAYER=BDTQ-20K&STYLE=default&FORMAT=image/png&TILEMATRIXSET=GoogleMapsCompatibleExt2:epsg:3857" +
                    "&TILEMATRIX=GoogleMapsCompatibleExt2:epsg:3857:8&TILEROW=84&TILECOL=74"
        ),
        // EPSG:4326 in WMS 1.3.0: latitude first; worked out by hand from the tile's edges
        "SaskatchewanMapLayer" to wms(
            "https://gis.saskatchewan.ca/imagery/services/SGIC_Public_Orthophotos/ImageServer/WMSServer", "1.3.0", "0", "image/png",
            t = sk, crs = "EPSG:4326", bbox = "40.979898,-135,66.51326,-90"
        ).copy(bounded = false),
        "NovaScotiaOrthophotosMapLayer" to wmts("$ns/BASE_NSODB_10k_WM84", "BASE_BASE_NSODB_10k_WM84", halifax),
        "NovaScotiaHillshadingMapLayer" to xyz("caNoScoHS", ".png", halifax).copy(bounded = true),
        "BritishColumbiaTopoMapLayer" to wms(
            "https://maps.gov.bc.ca/arcgis/services/province/web_mercator_cache/MapServer/WMSServer", "1.3.0", "0", "image/png", bc
        ),
        "CanadaBCRoadMapLayer" to wms(
            "https://maps.gov.bc.ca/arcgis/services/province/roads_wm/MapServer/WmsServer", "1.3.0", "0", "image/png", bc, "default"
        ),
        "AtlOSMMapnikTileCacheInfo" to xyz("osm"),
        "OCMTCInfo" to xyz("tfOcm", "*"),
        "LandscapeTCInfo" to xyz("tfLS", "*"),
        "AtlEarthAtNightTileCacheInfo" to xyz("atlEan"),
        // quadkey of (74, 84, 8) by hand: the bits of x and y from the top, x + 2y each
        "BRoadTC" to Row(a, "$service/brd/03021210?mkt=en-US", false),
        "BAerialTC" to Row(a, "$service/bae/03021210", false),
        "GRoadTC" to Row(a, "$service/grd/x=74&y=84&z=8&hl=en", false),
        "GTerrTC" to Row(a, "$service/gtr/x=74&y=84&z=8&hl=en", false),
        "GSatTC" to Row(a, "$service/gst/x=74&y=84&z=8", false),
        "CBMTLabelsOverlay" to wmts("$cbmt/CBMT_TXT_3857", "BaseMaps_CBMT_TXT_3857").copy(bounded = false),
        "NationalHydroNetworkOverlay" to wms("$geogratis/hydro_network_en", "1.1.1", "nhn:nhn", "image/png", transparent = true)
            .copy(bounded = false),
        "NovaScotiaRoadsOverlay" to wmts("$ns/BASE_NSTDB_10k_Roads_WM84", "BASE_BASE_NSTDB_10k_Roads_WM84", halifax).copy(bounded = false),
        "YukonTransportationOverlay" to wms(
            "https://mapservices.gov.yk.ca/arcgis/services/GeoYukon/GY_Transportation/MapServer/WMSServer", "1.3.0",
            "0,2,3,4,5,7,8,9,11,12,13,16,17,18,22,39,40", "image/png", yk, transparent = true
        ),
        "AtlHillshadingOverlay" to xyz("atlhll"),
        "AtlContourLinesOverlay" to xyz("atlOlCl", t = harbour),
        "AtlOpenSeaMapTiledOverlayCacheInfo" to xyz("oseam", ".png", harbour),
        "CanadaBasemapMapLayer" to wms("https://geogratis.gc.ca/maps/CBMT", "1.3.0", "CBMT", "image/jpeg"),
        "CanadaBasemapFRMapLayer" to wms("https://cartes.geogratis.gc.ca/wms/CBCT", "1.3.0", "CBCT", "image/png"),
    ) + listOf("transport", "elevation", "hydro", "land", "man_made", "resource_management", "toponymy").associate { theme ->
        val cls = mapOf("transport" to "TransportFeatures", "land" to "LandFeatures", "man_made" to "ManMadeFeatures",
            "resource_management" to "ResourceMgmt", "toponymy" to "Toponymic")[theme] ?: theme.replaceFirstChar { it.uppercase() }
        "CanVec${cls}Overlay" to wms("$geogratis/canvec_en", "1.1.1", theme, "image/png", transparent = true)
    }

    @Before
    fun start() {
        // The star is stripped before parsing, since it is not part of a URL; the two extra hosts
        // serve the keyed xyz services and the custom WMS layer.
        val hosts = rows.values.map { java.net.URI(it.url.removeSuffix("*")).host } + "atloweb.example" + "maps.example.com"
        // Ties the Quebec WMTS path to the same layer name and tile matrix set that its expected
        // URL carries.
        server = TileServer(hosts.toSet(), mapOf("/erdas-iws/ogc/wmts/Cartes_Images" to ("BDTQ-20K" to "GoogleMapsCompatibleExt2:epsg:3857")))
        server.install()
        // Every status the manager reports is appended to that tile's queue, so the test reads
        // them in the order they came.
        manager = TileCacheManager(TileCacheConfig(ctx, 2, TileLoadListener { status, tile -> queueOf(tile).add(status) }, tmp.newFolder("ext"), tmp.newFolder("int")))
    }

    @After
    fun stop() {
        // The manager is closed before the server it downloads from.
        manager.close()
        server.close()
    }

    /**
     * getOrPut on a ConcurrentMap goes through putIfAbsent, so the listener and the test always
     * share one queue per key.
     */
    private fun queueOf(tile: MapTile) = results.getOrPut(tile.key) { LinkedBlockingQueue() }

    /**
     * Waits up to 20 seconds for the tile's next status, and fails naming the tile.
     */
    private fun next(tile: MapTile) = queueOf(tile).poll(20, TimeUnit.SECONDS) ?: throw AssertionError("no result for $tile")

    /** Prepares the layer (its tile server's URL may be looked up) as a map view does. */
    private fun prepare(layer: TiledMapLayer) {
        // Stays null until a callback arrives. The loop polls the main looper for up to 20
        // seconds, and the assertion fails with the class name on an error or on no callback at
        // all.
        var ready: Boolean? = null
        layer.prepare(ctx, object : TiledMapLayer.TileCallback {
            override fun onReady(layer: TiledMapLayer, msgHeader: String?) {
                ready = true
            }

            override fun onError(layer: TiledMapLayer, errCode: TiledMapLayer.TileCallback.ErrorCode, msgHeader: String?) {
                ready = false
            }
        })
        val end = System.currentTimeMillis() + 20_000
        while (ready == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(layer.javaClass.name, true, ready)
    }

    /** Loads the tile through the tile cache (a download) and returns its image. */
    private fun fetch(tile: MapTile): android.graphics.Bitmap {
        // The first lookup finds nothing and returns null. The cache then reports LoadFail from
        // the disk, then LoadSuccess once the download is stored, after which getTile returns the
        // bitmap.
        assertNull(manager.getTile(ctx, tile))
        assertEquals(LoadStatus.LoadFail, next(tile)) // not on disk yet
        assertEquals("$tile", LoadStatus.LoadSuccess, next(tile))
        return manager.getTile(ctx, tile)!!.bitmap!!
    }

    private fun assertRequest(expected: String, actual: String) {
        // A trailing star means a prefix match. Otherwise both URLs are split into the part before
        // the question mark and the set of non-empty query parameters, so parameter order is
        // ignored but every value must match exactly.
        if (expected.endsWith("*")) return assertTrue(actual, actual.startsWith(expected.removeSuffix("*")))
        fun parts(u: String) = u.substringBefore('?') to u.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.toSet()
        assertEquals(parts(expected), parts(actual))
    }

    @Test
    fun everyLayerAndOverlayFetchesATileFromItsServer() {
        val registry = LayerRegistry.INSTANCE
        // The two Canada basemap layers are added by hand to the registry's lists; the next check
        // fails on any class without a row, or any row without a class.
        val classes = registry.mapLayerClasses.toList() + registry.overlayClasses + CanadaBasemapMapLayer::class.java + CanadaBasemapFRMapLayer::class.java
        assertEquals(rows.keys, classes.map { it.simpleName }.toSet())
        for (cls in classes) {
            @Suppress("DEPRECATION")
            val layer = cls.newInstance() as TiledMapLayer // as MapLayerProvider.newLayerInstance
            val row = rows.getValue(cls.simpleName)
            // The label must be non-blank; the other calls only have to return without throwing.
            assertTrue(cls.name, !layer.getLabel(ctx).isNullOrBlank())
            layer.getDescription(ctx)
            layer.getAttributions(ctx)
            layer.createOverlays(ctx)
            layer.createAttributionView(ctx, null, LayoutInflater.from(ctx))
            prepare(layer)

            val bmp = fetch(MapTile(layer, row.tile.x, row.tile.y, row.tile.z))
            assertEquals(256, bmp.width)
            // Only the most recent request is compared, so it must be the one this layer's
            // download made.
            assertRequest(row.url, server.requests.last())
            // Tile (0, 0, 8) is the world's north-west corner; a bounded layer must give it no
            // URL.
            if (row.bounded) assertNull(cls.name, MapTile(layer, 0, 0, 8).url)
        }
    }

    @Test
    fun aWmsImageInEpsg4326IsFittedOntoTheMercatorTile() {
        @Suppress("DEPRECATION")
        val layer = Class.forName("com.miberen.mapapp.layers.SaskatchewanMapLayer").newInstance() as TiledMapLayer
        val bmp = fetch(MapTile(layer, sk.x, sk.y, sk.z))
        // The server draws latitudes 50 and 60 (3 px); in the Mercator tile they lie at rows 182.6
        // and 82.7 (worked out by hand), not at 165.6 and 65.3 as in the server's image.
        val dark = (0 until 256).filter { bmp.getPixel(100, it) and 0xFF < 0x40 }
        // Each dark row is grouped under the first dark row within 4 pixels of it, so a 3-pixel
        // line becomes one group and its average is the line's centre; groups come out top to
        // bottom.
        val lines = dark.groupBy { r -> dark.first { abs(it - r) <= 4 } }.values.map { it.average() }
        assertEquals(2, lines.size)
        assertEquals(82.7, lines[0], 1.5)
        assertEquals(182.6, lines[1], 1.5)
    }

    @Test
    fun aCustomWmsLayerGetsItsTilesInsideItsBoxAndTheOutOfBoundsImageElsewhere() {
        // Version 1.1.1 in EPSG 4326, with longitudes -130 to -100 and latitudes 45 to 60, given
        // once as projected bounds and once as a BoundingBox in north, east, south, west order.
        val params = CustomWMSTiledMapLayer.WmsParams(
            "1.1.1", 4326, null, "https://maps.example.com/wms", "roads,rivers", "", "image/png",
            ProjectedBounds(-130.0, 45.0, -100.0, 60.0), BoundingBox(60.0, -100.0, 45.0, -130.0)
        )
        val layer = CustomWMSTiledMapLayer()
        layer.initialize(ctx, CustomWMSTiledMapLayer.WmsInitConfig(params, "Custom", "custom_wms", ".png", 0, 18), null)

        // Tile (40, 82, 8) lies inside: -180 + 40 × 1.40625 = -123.75 and -180 + 41 × 1.40625 =
        // -122.34375, the longitudes in the expected BBOX.
        assertEquals(256, fetch(MapTile(layer, bc.x, bc.y, bc.z)).height)
        // EPSG:4326 in WMS 1.1.1: longitude first
        assertRequest(
            "https://maps.example.com/wms?SERVICE=WMS&REQUEST=GetMap&VERSION=1.1.1&LAYERS=roads,rivers&STYLES=&SRS=EPSG:4326" +
                    "&BBOX=-123.75,53.330873,-122.34375,54.162434&WIDTH=256&HEIGHT=256&FORMAT=image/png", server.requests.last()
        )
        // Tile (74, 84, 8) starts at -180 + 74 × 1.40625 = -75.9375, east of -100 and so outside
        // the box; it has no URL.
        val outside = MapTile(layer, a.x, a.y, a.z)
        assertNull(outside.url)
        // With no URL the cache still answers: first null, then one LoadSuccess, and the stored
        // image is flat 0xFFCCCCCC at its centre.
        assertNull(manager.getTile(ctx, outside))
        assertEquals(LoadStatus.LoadSuccess, next(outside))
        assertEquals(0xFFCCCCCC.toInt(), manager.getTile(ctx, outside)!!.bitmap!!.getPixel(128, 128))
    }
}
