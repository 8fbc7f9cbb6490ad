/*
 * Exercises small library helpers through their public calls, each test standing alone: a packed
 * Compose colour, block-wise stream decryption, a cache that outlives its singleton, tile index
 * rounding, two thread-pool rejection policies, default field lists, suffixed resource strings and
 * the choice among last known locations. The only shared state is the application context. Tests
 * that read preferences or the location service set those up themselves first.
 */
package com.miberen.mapapp

import android.Manifest
import app.location.LastKnownLocationHelper
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.graphics.Color
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ui.colors.ColorPalette
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The library parts that nothing in the tree calls, each through its public calls.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun colorPaletteGivesPackedComposeColoursOfItsArgbValues() {
        // Compose packs an sRGB colour as its 32-bit ARGB value in the upper half of a Long, with
        // the colour-space bits zero, so 4281950351 shifted left by 32 is the whole expected
        // value.
        assertEquals(4281950351L shl 32, ColorPalette.getColor001())
        val c = Color(ColorPalette.getColor001().toULong())
        // Rebuilding a Color from the packed bits and scaling each float channel back to 0..255
        // gives ff, 39, 60, 8f, which checks the packing from the other side.
        assertEquals(listOf(0xff, 0x39, 0x60, 0x8f), listOf(c.alpha, c.red, c.green, c.blue).map { Math.round(it * 255) })
    }

    @Test
    fun rsaStreamDecryptorDecryptsABlockEncryptedWithThePublicKey() {
        val n = BigInteger("259477867430274581337978454488626938751")
        val e = BigInteger("9223372036854775807")
        // Reads the text as a non-negative big-endian integer and raises it to e mod n.
        // BigInteger.toByteArray may add a sign byte or drop leading zeros, so the result is cut
        // to its last 16 bytes and left-padded with zeros into one 16-byte block.
        fun encrypt(plain: String) = BigInteger(1, plain.toByteArray()).modPow(e, n).toByteArray().takeLast(16).toByteArray()
            .let { ByteArray(16 - it.size) + it }
        val out = ByteArrayOutputStream()
        RsaStreamDecryptor.getInstance().decryptStream(ByteArrayInputStream(encrypt("Canada map tiles")), out)
        assertEquals("Canada map tiles", String(out.toByteArray()))

        // a block that starts with zero bytes keeps them, and a stream that hands out a few bytes a read gives whole blocks
        val zeros = "\u0000\u0000 tiles at z=10"
        val trickle = object : java.io.FilterInputStream(ByteArrayInputStream(encrypt(zeros) + encrypt("Canada map tiles"))) {
            // Every read returns at most 5 bytes, so a 16-byte block takes at least four reads and
            // must be gathered whole before it is decrypted. FilterInputStream's single-array read
            // comes through here too.
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 5))
        }
        out.reset()
        RsaStreamDecryptor.getInstance().decryptStream(trickle, out)
        assertEquals(zeros + "Canada map tiles", String(out.toByteArray()))
    }

    @Test
    fun cachedResourcesKeepsTheLatestValueForANewInstance() {
        CachedResources.getInstance(app).putCachedValue("layers.etag", "v1")
        CachedResources.getInstance(app).putCachedValue("layers.etag", "v2")
        // A second instance, built by reflection through the non-public Context constructor, still
        // reads v2, so the last write is visible beyond the singleton object.
        val fresh = CachedResources::class.java.getDeclaredConstructor(Context::class.java)
            .apply { isAccessible = true }.newInstance(app)
        assertEquals("v2", fresh.getCachedValue("layers.etag"))
        assertNull(fresh.getCachedValue("other"))
    }

    @Test
    fun tileMathRoundsNegativeIndicesDown() {
        // Pixel x -256 is index -1.0 exactly, pixel x -76.8 is index -0.3.
        assertEquals(-1L, TileMath().lonToTileIndex(-540.0, 0, 256, false))
        // Index -0.3 floors to -1, where truncation toward zero would give 0.
        assertEquals(-1L, TileMath().lonToTileIndex(-288.0, 0, 256, false))
        // With the last argument true, the same longitude yields tile 0.
        assertEquals(0L, TileMath().lonToTileIndex(-288.0, 0, 256, true))
    }

    @Test
    fun poolsDropTheOldestOrTheNewestQueuedTask() {
        fun run(pool: ThreadPoolExecutor): List<Int> {
            val gate = CountDownLatch(1)
            val ran = Collections.synchronizedList(mutableListOf<Int>())
            // This task holds the pool's only running thread on the latch, so tasks 1 and 2 must
            // queue and the pool has to reject one of them.
            pool.execute { gate.await() }
            pool.execute { ran += 1 }
            pool.execute { ran += 2 }
            gate.countDown()
            // Shutting down after opening the latch still runs what is queued, and
            // awaitTermination ensures the list is complete before it is read.
            pool.shutdown()
            pool.awaitTermination(5, TimeUnit.SECONDS)
            return ran
        }
        // Discard-oldest drops the queued task 1 to take task 2, while the plain discard pool
        // rejects the newcomer 2 and runs 1.
        assertEquals(listOf(2), run(ExecutorFactory.INSTANCE.createDiscardOldestPool(1, 1, 1)))
        assertEquals(listOf(1), run(ExecutorFactory.INSTANCE.createDiscardPool(1, 1, 1)))
    }

    @Test
    fun fieldLayoutsTakeTheirDefaultsInOrderUpToTheViewCount() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_def_coord_format", "pref_def_coords_utm").commit()
        val nav = FieldLayout.NavLayout(app, arrayListOf(1, 2, 3, 4, 5, 6, 7))
        // Seven views still get six defaults in a fixed order, and a one-view layout gets exactly
        // one.
        assertEquals(listOf(32, 34, 56, 1, 8, 40), nav.getDefFields())
        assertEquals("omDfNav_port", nav.getLayoutName())
        assertEquals(listOf(40), FieldLayout.LocMeLayout(app, arrayListOf(1)).getDefFields())
    }

    @Test
    fun stringHelperAppendsSuffixesToAResourceString() {
        // Suffixes follow the resource text in argument order, and a null context yields an empty
        // string.
        assertEquals("Canada Maps 2!", StringHelper.getStringWithSuffix(app, R.string.app_name, " 2", "!"))
        assertEquals("", StringHelper.getStringWithSuffix(null, R.string.app_name, "!"))
    }

    @Test
    fun lastKnownLocationIsTheFreshestOfTheEnabledProviders() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        val now = System.currentTimeMillis()
        // GPS holds a fix 90 seconds old and the network one 2 seconds old, with both enabled, so
        // the network fix wins on time.
        for ((provider, age) in listOf(LocationManager.GPS_PROVIDER to 90000L, LocationManager.NETWORK_PROVIDER to 2000L)) {
            shadowOf(lm).setProviderEnabled(provider, true)
            shadowOf(lm).setLastKnownLocation(provider, Location(provider).apply { time = now - age })
        }
        assertEquals(LocationManager.NETWORK_PROVIDER, LastKnownLocationHelper.findLastKnownLocation(app)?.provider)
    }
}
