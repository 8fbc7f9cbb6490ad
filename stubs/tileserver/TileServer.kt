package tileserver

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.awt.image.BufferedImage
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/**
 * Stand-in for the map servers that can't be had here: the federal and provincial WMS and WMTS
 * services, the OSM-style XYZ servers, Bing's and Google's tile servers and the layer-URL service.
 *
 * It is an HTTP proxy on a free loopback port. [install] sets this JVM's proxy settings to it, so
 * the app keeps its URLs (hosts, default ports 443 and 80) and no privileged port is bound; https
 * requests come as CONNECT tunnels, which it answers with a certificate for [hosts] made by keytool
 * when it starts, and [install] has the JVM's https trust that certificate. Each answer is worked
 * out from the request:
 * - WMS GetMap: a WIDTH x HEIGHT image in FORMAT (transparent if asked) with a line at each round
 *   coordinate of BBOX (in the axis order of its VERSION and CRS/SRS) and the BBOX numbers;
 * - WMTS GetCapabilities: the service's layer (an ArcGIS REST path's folder_service, or the layer
 *   [wmtsServices] gives for the path) in an EPSG:3857 tile matrix set under the service's set id
 *   ("GoogleMapsCompatible", or the one given), beside a set of other scales; a REST service names
 *   a ResourceURL template, a KVP service its GetTile address;
 * - WMTS GetTile (REST or KVP), XYZ (.../z/x/y), Google (x=&y=&z=) and Bing quadkey tiles: a
 *   256-pixel tile with its numbers;
 * - the layer-URL service (/layers/<name>): {"url": "https://<its host>/tiles/<name>/"}.
 * Every request is kept in [requests].
 *
 * @param wmtsServices path of a KVP WMTS service to its layer id and tile matrix set id.
 * @param services host of another JSON service to the stand-in that answers its requests (null: not found).
 */
class TileServer(
    hosts: Collection<String>, private val wmtsServices: Map<String, Pair<String, String>> = emptyMap(),
    private val services: Map<String, (URI) -> String?> = emptyMap()
) : Closeable {

    /** The URLs asked for, in order. */
    val requests = ConcurrentLinkedQueue<String>()

    private val dir = Files.createTempDirectory("tileserver").toFile()
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "tile-server").apply { isDaemon = true } }
    private val serverSsl: SSLContext
    private val clientSsl: SSLContext
    private var previousFactory: SSLSocketFactory? = null

    val port: Int get() = server.localPort

    init {
        val store = File(dir, "stand-in.p12")
        val keytool = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "stand-in",
            "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=tile server stand-in",
            "-ext", "SAN=" + hosts.joinToString(",") { "dns:$it" }, "-keystore", store.path, "-storetype", "PKCS12",
            "-storepass", PASS, "-keypass", PASS
        ).redirectErrorStream(true).start()
        val out = keytool.inputStream.readBytes()
        check(keytool.waitFor() == 0) { String(out) }
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASS.toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keys, PASS.toCharArray()) }
        serverSsl = SSLContext.getInstance("TLS", "SunJSSE").apply { init(kmf.keyManagers, null, null) }
        val trusted = KeyStore.getInstance("PKCS12").apply { load(null); setCertificateEntry("stand-in", keys.getCertificate("stand-in")) }
        val tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(trusted) }
        clientSsl = SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, tmf.trustManagers, null) }
        pool.execute {
            while (!server.isClosed) {
                val s = try { server.accept() } catch (e: IOException) { break }
                pool.execute { serve(s) }
            }
        }
    }

    /** Sends this JVM's http and https requests (but loopback ones) here and trusts this server's certificate. */
    fun install() {
        for (p in listOf("http", "https")) {
            System.setProperty("$p.proxyHost", "127.0.0.1")
            System.setProperty("$p.proxyPort", port.toString())
        }
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(clientSsl.socketFactory)
    }

    override fun close() {
        for (p in listOf("http", "https")) {
            System.clearProperty("$p.proxyHost")
            System.clearProperty("$p.proxyPort")
        }
        previousFactory?.let { HttpsURLConnection.setDefaultSSLSocketFactory(it) }
        server.close()
        pool.shutdownNow()
        dir.deleteRecursively()
    }

    private fun serve(socket: Socket) = try {
        socket.use { s ->
            s.soTimeout = 10_000
            val head = readHead(s.getInputStream())
            val target = head[0].split(' ')[1]
            if (head[0].startsWith("CONNECT")) {
                s.getOutputStream().apply { write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray()); flush() }
                serverSsl.socketFactory.createSocket(s, null, true).use { tls ->
                    val path = readHead(tls.getInputStream())[0].split(' ')[1]
                    answer("https://" + target.substringBefore(':') + path, tls.getOutputStream())
                }
            } else {
                val host = head.firstOrNull { it.startsWith("host:", true) }?.substringAfter(':')?.trim()
                answer(if (target.startsWith("http")) target else "http://$host$target", s.getOutputStream())
            }
        }
    } catch (e: IOException) {
        // the client went away
    }

    /** The request line and header lines. */
    private fun readHead(input: InputStream): List<String> {
        val bytes = ByteArrayOutputStream()
        while (!bytes.toString(Charsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) throw IOException("end of request")
            bytes.write(b)
        }
        return bytes.toString(Charsets.ISO_8859_1).trim().split("\r\n")
    }

    private fun answer(url: String, out: OutputStream) {
        requests.add(url)
        val uri = URI(url)
        val q = (uri.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=').uppercase() to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val reply = respond(uri.host, uri.rawPath ?: "", q, url)
        if (reply == null) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        } else {
            // Each connection carries one request and is closed after the answer; keep-alive is
            // never offered and a request body is never read.
            out.write("HTTP/1.1 200 OK\r\nContent-Type: ${reply.first}\r\nContent-Length: ${reply.second.size}\r\nConnection: close\r\n\r\n".toByteArray())
            out.write(reply.second)
        }
        out.flush()
    }

    private fun respond(host: String, path: String, q: Map<String, String>, url: String): Pair<String, ByteArray>? {
        services[host]?.let { service -> return service(URI(url))?.let { "application/json" to it.toByteArray() } }
        val request = q["REQUEST"]?.lowercase()
        val jpeg = (q["FORMAT"] ?: path.substringAfterLast('.')).contains("jp")
        return when {
            request == "getmap" -> image(jpeg, wmsImage(q, jpeg))
            // A GetCapabilities gets this WMTS document whatever its SERVICE names, so a WMS
            // GetCapabilities is answered with WMTS XML, not a WMS one.
            request == "getcapabilities" || path.endsWith("WMTSCapabilities.xml") ->
                "application/xml" to capabilities("https://$host", path, request != null).toByteArray()
            request == "gettile" -> image(jpeg, tileImage("${q["TILEMATRIX"]}/${q["TILEROW"]}/${q["TILECOL"]}"))
            path.startsWith("/layers/") ->
                "application/json" to "{\"url\": \"https://$host/tiles/${path.removePrefix("/layers/")}/\"}".toByteArray()
            else -> tileNumbers(url, path)?.let { image(jpeg, tileImage(it)) }
        }
    }

    /** "z/x/y" of an XYZ, Google or quadkey URL (or "matrix/row/col" of a WMTS REST one). */
    private fun tileNumbers(url: String, path: String): String? {
        Regex("x=(\\d+)&y=(\\d+)&z=(\\d+)").find(url)?.let { return it.groupValues.let { g -> "${g[3]}/${g[1]}/${g[2]}" } }
        Regex("/(\\d+)/(\\d+)/(\\d+)[^/]*$").find(path)?.let { return it.groupValues.drop(1).joinToString("/") }
        val quadkey = Regex("/([0-3]+)$").find(path)?.groupValues?.get(1) ?: return null
        var x = 0L
        var y = 0L
        for (c in quadkey) {
            x = x * 2 + (c - '0') % 2
            y = y * 2 + (c - '0') / 2
        }
        return "${quadkey.length}/$x/$y"
    }

    private fun capabilities(base: String, path: String, kvp: Boolean): String {
        val given = wmtsServices[path]
        val service = path.substringBefore("/WMTS/")
        val layer = given?.first ?: Regex("/services/(.+)/MapServer").find(path)?.groupValues?.get(1)?.replace('/', '_')
            ?: service.substringAfterLast('/')
        val set = given?.second ?: "GoogleMapsCompatible"
        val tileUrl = if (kvp) "" else "<ResourceURL format=\"image/png\" resourceType=\"tile\" template=\"$base$service" +
                "/WMTS/tile/1.0.0/$layer/{Style}/{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png\"/>"
        val operations = if (!kvp) "" else "<ows:OperationsMetadata><ows:Operation name=\"GetTile\"><ows:DCP><ows:HTTP>" +
                "<ows:Get xlink:href=\"$base$path?\"/></ows:HTTP></ows:DCP></ows:Operation></ows:OperationsMetadata>"
        // The document holds only Contents and, for KVP, the GetTile operation: no
        // ServiceIdentification or bounding box, and one layer, one style and PNG alone, whatever
        // the real service offers.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\" " +
                "xmlns:ows=\"http://www.opengis.net/ows/1.1\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" version=\"1.0.0\">" +
                "$operations<Contents><Layer><ows:Identifier>$layer</ows:Identifier><Style isDefault=\"true\">" +
                "<ows:Identifier>default</ows:Identifier></Style><Format>image/png</Format>" +
                "<TileMatrixSetLink><TileMatrixSet>default028mm</TileMatrixSet></TileMatrixSetLink>" +
                "<TileMatrixSetLink><TileMatrixSet>$set</TileMatrixSet></TileMatrixSetLink>$tileUrl</Layer>" +
                matrixSet("default028mm", 0.75) { "$it" } + matrixSet(set, 1.0) { if (given != null) "$set:$it" else "$it" } +
                "</Contents></Capabilities>"
    }

    /** EPSG:3857 levels 0-20, whose scales are [factor] times those of the zoom levels. */
    private fun matrixSet(id: String, factor: Double, matrixId: (Int) -> String) =
        "<TileMatrixSet><ows:Identifier>$id</ows:Identifier><ows:SupportedCRS>urn:ogc:def:crs:EPSG::3857</ows:SupportedCRS>" +
                (0..20).joinToString("") { z ->
                    "<TileMatrix><ows:Identifier>${matrixId(z)}</ows:Identifier><ScaleDenominator>${559082264.0287178 * factor / (1L shl z)}" +
                            "</ScaleDenominator><TopLeftCorner>-20037508.342789244 20037508.342789244</TopLeftCorner>" +
                            "<TileWidth>256</TileWidth><TileHeight>256</TileHeight><MatrixWidth>${1L shl z}</MatrixWidth>" +
                            "<MatrixHeight>${1L shl z}</MatrixHeight></TileMatrix>"
                } + "</TileMatrixSet>"

    private fun wmsImage(q: Map<String, String>, jpeg: Boolean): Canvas {
        val b = q.getValue("BBOX").split(',').map { it.toDouble() }
        // Only EPSG:4326 under 1.3.0 is read as lat,lon; a WMS 1.3.0 also swaps other geographic
        // CRSs such as EPSG:4269, which are read here as x,y.
        val latLon = q["VERSION"] == "1.3.0" && q["CRS"] == "EPSG:4326"
        val (x0, y0, x1, y1) = if (latLon) listOf(b[1], b[0], b[3], b[2]) else b
        val transparent = !jpeg && q["TRANSPARENT"].equals("TRUE", true)
        val c = Canvas(q.getValue("WIDTH").toInt(), q.getValue("HEIGHT").toInt(), if (transparent) 0 else colorOf(q["LAYERS"]))
        for (v in steps(y0, y1)) c.fill(0, ((y1 - v) / (y1 - y0) * c.h).toInt() - 1, c.w, 3, LINE)
        for (v in steps(x0, x1)) c.fill(((v - x0) / (x1 - x0) * c.w).toInt() - 1, 0, 3, c.h, LINE)
        b.forEachIndexed { i, v -> c.text(4, 4 + i * 14, "%.6f".format(java.util.Locale.US, v)) }
        return c
    }

    /** The round values (multiples of a power of ten, two or more of them) between [from] and [to]. */
    private fun steps(from: Double, to: Double): List<Double> {
        val step = 10.0.pow(floor(log10((to - from) / 2)))
        return generateSequence(ceil(from / step) * step) { it + step }.takeWhile { it < to }.toList()
    }

    /**
     * Any numbers get a tile, even x or y beyond 2^z - 1 or a zoom past the service's levels,
     * where a tile server answers an error.
     */
    private fun tileImage(numbers: String) = Canvas(256, 256, colorOf(numbers)).apply {
        fill(0, 0, w, 2, LINE)
        fill(0, 0, 2, h, LINE)
        text(8, 8, numbers)
    }

    private fun colorOf(s: String?) = 0xFF808080.toInt() or ((s ?: "").hashCode() and 0x7F7F7F)

    private fun image(jpeg: Boolean, c: Canvas): Pair<String, ByteArray> {
        val img = BufferedImage(c.w, c.h, if (jpeg) BufferedImage.TYPE_INT_RGB else BufferedImage.TYPE_INT_ARGB)
        img.setRGB(0, 0, c.w, c.h, c.pixels, 0, c.w)
        val out = ByteArrayOutputStream()
        ImageIO.write(img, if (jpeg) "jpeg" else "png", out)
        return (if (jpeg) "image/jpeg" else "image/png") to out.toByteArray()
    }

    /** ARGB pixels with filled boxes and text in a 3 x 5 font drawn twice as large. */
    private class Canvas(val w: Int, val h: Int, background: Int) {
        val pixels = IntArray(w * h) { background }

        fun fill(x: Int, y: Int, width: Int, height: Int, color: Int) {
            for (yy in maxOf(0, y) until minOf(h, y + height)) for (xx in maxOf(0, x) until minOf(w, x + width)) pixels[yy * w + xx] = color
        }

        fun text(x: Int, y: Int, s: String) = s.forEachIndexed { i, ch ->
            val glyph = FONT[ch] ?: return@forEachIndexed
            for (bit in 0 until 15) if (glyph[bit] == '1') fill(x + i * 8 + bit % 3 * 2, y + bit / 3 * 2, 2, 2, 0xFF000000.toInt())
        }
    }

    private companion object {
        const val PASS = "stand-in"
        const val LINE = 0xFF202020.toInt()
        val FONT = mapOf(
            '0' to "111101101101111", '1' to "010110010010111", '2' to "111001111100111", '3' to "111001111001111",
            '4' to "101101111001001", '5' to "111100111001111", '6' to "111100111101111", '7' to "111001001001001",
            '8' to "111101111101111", '9' to "111101111001111", '-' to "000000111000000", '.' to "000000000000010",
            '/' to "001001010100100"
        )
    }
}
