/*
 * Tests how LayerCheck implementations report state, through GDALSystemCheck and an AbstractCheck
 * subclass. It also checks NtpClient against a local SntpResponder and three diagnostic screens. A
 * check keeps the result of its last runCheck: on failure the label gains " : Error!" and the
 * details hold the reason, and the next run replaces both. The screen tests start the activity,
 * wait on the main looper for its work and read the texts it shows.
 */
package com.miberen.mapapp

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import java.io.File
import java.io.IOException
import ntp.SntpResponder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * The system checks' base and the GDAL check, the time and layer-URL services through their
 * stand-ins on loopback, and the diagnostics screens.
 */
@RunWith(RobolectricTestRunner::class)
class SystemChecksTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val ctx: Application = RuntimeEnvironment.getApplication()

    /**
     * Polls main-looper work every 20 ms for up to 20 s and returns without asserting; callers
     * check the outcome.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun checksTellTheirStateAndALaterRunReplacesIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = tmp.root
        val gdal = GDALSystemCheck(ctx)
        assertEquals("GDAL : Checking …", gdal.getLabel(ctx))
        assertEquals(LayerCheck.Status.Error, gdal.runCheck(activity, root))
        assertEquals("GDAL : Error!", gdal.getLabel(ctx))
        assertEquals("GDAL not initialized!", gdal.getDetails(ctx))

        val defs = File(root, "defs")
        // The gdal_defs_dir preference names a folder that does not exist yet, which gives the
        // missing-files error. Creating the folder makes the same check pass.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("gdal_defs_dir", defs.path).commit()
        assertEquals(LayerCheck.Status.Error, gdal.runCheck(activity, root))
        assertEquals("Missing resource files", gdal.getDetails(ctx))
        defs.mkdir()
        assertEquals(LayerCheck.Status.Ok, gdal.runCheck(activity, root))
        assertTrue(gdal.passed)
        assertEquals("GDAL", gdal.getLabel(ctx))
        assertEquals("OK", gdal.getDetails(ctx))

        // A check that throws fails, whatever an earlier run gave.
        var broken = false
        val check = object : AbstractCheck(ctx, LayerCheck.CheckResult("Disk")) {
            // An exception from internalRunCheck becomes Error with its message as the details,
            // replacing the Ok of the earlier run.
            override fun internalRunCheck(ctx: FragmentActivity, cacheRootDir: File) =
                if (broken) throw IOException("disk gone") else LayerCheck.Status.Ok
        }
        assertEquals(LayerCheck.Status.Ok, check.runCheck(activity, root))
        broken = true
        assertEquals(LayerCheck.Status.Error, check.runCheck(activity, root))
        assertFalse(check.passed)
        assertEquals("Disk : Error!", check.getLabel(ctx))
        assertEquals("disk gone", check.getDetails(ctx))
    }

    @Test
    fun ntpClientGetsTheServersTime() {
        // skewMs 5000 puts the responder's clock 5 s ahead, so answer[0] should be within 500 ms
        // of now + 5000. answer[1] must lie in 0..500.
        SntpResponder(skewMs = 5000).use { ntp ->
            val answer = NtpClient().requestTime("localhost:${ntp.port}", 1000, 2000)
            assertEquals(System.currentTimeMillis() + 5000.0, answer[0].toDouble(), 500.0)
            assertTrue(answer[1] in 0..500)
        }
        // The responder is closed before use, so nothing listens on its port and requestTime with
        // 500 ms limits throws IOException.
        val silent = SntpResponder().apply { close() }.port
        assertThrows(IOException::class.java) { NtpClient().requestTime("localhost:$silent", 500, 500) }
    }

    @Test
    fun speedTestWritesAndReadsItsFolder() {
        fun start(dir: File): TextView {
            val intent = Intent(ctx, SDCardSpeedTestFragmentActivity::class.java).putExtra("pUri", Uri.fromFile(dir))
            val activity = Robolectric.buildActivity(SDCardSpeedTestFragmentActivity::class.java, intent).setup().get()
            assertEquals(dir.path, activity.findViewById<TextView>(R.id.fp_path0).text.toString())
            // Waits until the speed text no longer starts with "Writing", the text shown while the
            // test runs.
            return activity.findViewById<TextView>(R.id.tv_speed).also { tv -> waitFor { !tv.text.startsWith("Writing") } }
        }
        val dir = tmp.newFolder("cache")
        val text = start(dir).text.toString()
        val speeds = Regex("Write: ([\\d.]+) MB/s\nRead: ([\\d.]+) MB/s").matchEntire(text)
        assertTrue(text, speeds != null && speeds.groupValues.drop(1).all { it.toDouble() > 0 })
        // The folder is left empty afterwards, so the test file was removed.
        assertEquals(0, dir.list()!!.size)

        val missing = File(dir, "missing")
        // For a folder that does not exist, the shown text names speedtest.tmp inside it.
        assertTrue(start(missing).text.contains(File(missing, "speedtest.tmp").path))
    }

    @Test
    fun diagnosticsAndStorageLocatorShowWhatTheDeviceHas() {
        val lm = ctx.getSystemService(LocationManager::class.java)
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Only GPS gets a fix; the network provider is off and has no last location.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.4215
            longitude = -75.6972
            accuracy = 5f
            time = System.currentTimeMillis()
        })
        val activity = Robolectric.buildActivity(ALocationProviderDiagnosticsActivity::class.java).setup().get()
        val scroll = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView
        val text = (scroll.getChildAt(0) as TextView).text.toString()
        // The GPS entry shows its state, the coordinates to five decimals and the accuracy in
        // metres, followed by the fix time.
        assertTrue(text, text.contains("gps: on\n45.42150, -75.69720 ±5 m, "))
        assertTrue(text, text.contains("network: off\nno last location"))

        val dir = ctx.getExternalFilesDir(null)!!
        // Given the external files folder, the locator returns one volume for it. That volume is
        // labelled internal storage and is available, and it is selected because it is the path
        // passed in.
        val volumes = StorageLocator.findStorageVolumes(ctx, dir.absolutePath)
        assertEquals(listOf(dir), volumes.map { it.file })
        assertEquals("Internal storage", volumes[0].label)
        assertTrue(volumes[0].isAvailable && volumes[0].isSelected)
    }
}
