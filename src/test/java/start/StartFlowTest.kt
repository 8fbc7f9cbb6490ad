/*
 * Drives StartRunner the way the start command does, then checks the screens it recorded, the
 * intents it started and the preferences it left behind. Preferences written beforehand pick the
 * path the start takes: licence already accepted, a map layer id, or a cache root that cannot be
 * used. With accept true the runner accepts the licence and picks the first folder. With false it
 * stops when the app waits, and the test acts on runner.current itself.
 */
package start

import android.net.Uri
import androidx.preference.PreferenceManager
import geo.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The start flow as the start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The activity that a completed start ends in.
     */
    private val main = "com.miberen.mapapp.CanadaFMMapsActivity"

    /**
     * The runner is returned after start has followed every activity, so screens and started are
     * complete.
     */
    private fun run(accept: Boolean, uri: Uri? = null) = StartRunner(app, accept).apply { start(uri) }

    @Test
    fun firstStartShowsLicenceThenCacheRootThenMainMapAndTheSecondStartGoesStraightToTheMap() {
        val first = run(accept = true)
        // The first screen printed is the licence, shown by its consent tab text.
        assertTrue(first.screens.first().contains(app.getString(com.miberen.mapapp.R.string.consent_tab)))
        assertTrue(first.screens.any { it.contains(app.getString(com.miberen.mapapp.R.string.cache_root_title)) })
        // once accepted, the licence leaves the screen
        assertTrue(first.screens.drop(1).none { it.contains(app.getString(com.miberen.mapapp.R.string.license_accept)) })
        // The last intent opens the main map and marks it as the first start with frst.strt.
        assertEquals(main, first.started.last().component?.className)
        assertTrue(first.started.last().getBooleanExtra("frst.strt", false))
        // The acceptance and the chosen cache root are stored, so the next run can skip both
        // screens.
        assertTrue(prefs.getBoolean("lic.accepted", false) && prefs.contains("sdcard.cache.root"))

        // Without accept, this run can only reach the map through the preferences the first run
        // left.
        val second = run(accept = false)
        assertEquals(main, second.started.last().component?.className)
        assertFalse(second.started.last().hasExtra("frst.strt"))
        // Two runs in one test count as two launches.
        assertEquals(2L, prefs.getLong("launch_count", 0L))
        // startup started the tracking service
        assertEquals("com.miberen.mapapp.TrackingService", org.robolectric.Shadows.shadowOf(app).nextStartedService?.component?.className)
    }

    @Test
    fun aGeoUriGivesTheMainMapItsStartLocation() {
        // Accepting beforehand lets the run pass the licence without answering it.
        prefs.edit().putBoolean("lic.accepted", true).commit()
        @Suppress("DEPRECATION")
        val p = run(accept = false, uri = Uri.parse("geo:45.42,-75.70")).started.last()
            .getParcelableExtra<GeoPoint>("map_start_location")!!
        assertEquals(45.42, p.latitude, 1e-9)
        assertEquals(-75.70, p.longitude, 1e-9)
    }

    @Test
    fun decliningTheLicenceFinishes() {
        val r = run(accept = false)
        // The decline button is found by the name of its string resource and clicked.
        assertTrue(r.clickButton(r.current!!, "license_decline"))
        assertTrue(r.current!!.isFinishing)
    }

    @Test
    fun anInterruptedPermissionRequestFinishes() {
        val r = run(accept = false)
        // An empty permission array with no results, as when the request is interrupted, is
        // expected to finish the activity.
        r.current!!.onRequestPermissionsResult(17, emptyArray(), IntArray(0))
        assertTrue(r.current!!.isFinishing)
    }

    @Test
    fun aFailedStartupStepStaysOnTheStartScreenAndTellsWhy() {
        // A string under map.layer.id makes a startup step fail with a cast error, whose message
        // the start screen shows.
        prefs.edit().putBoolean("lic.accepted", true).putString("map.layer.id", "topo").commit()
        val r = run(accept = false)
        // The main map is never started, so the last screen is the start screen itself.
        assertTrue(r.started.none { it.component?.className == main })
        assertTrue(r.screens.last(), r.screens.last().contains("cannot be cast"))
    }

    @Test
    fun anUnwritableCacheRootShowsTheNotWritableDialog() {
        // A plain file at the path, so no cache directory can be made there.
        val notADir = File(app.filesDir, "root").apply { writeText("") }
        prefs.edit().putBoolean("lic.accepted", true).putString("sdcard.cache.root", notADir.path).commit()
        val r = run(accept = false)
        // The expected text is the error string formatted with that path.
        assertTrue(r.screens.last().contains(app.getString(com.miberen.mapapp.R.string.cache_dir_error, notADir.path)))
    }
}
