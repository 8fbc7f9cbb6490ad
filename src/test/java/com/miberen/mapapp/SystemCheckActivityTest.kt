/*
 * Runs SystemCheckActivity end to end. Its preferences point at a temporary cache folder, a local
 * SntpResponder and an HttpServer that serves the layer URL; setUp also arranges network,
 * notifications and battery settings. runChecks starts the screen, waits for the
 * all_syschecks_passed preference that marks the end of a run, and maps each grid row's label to
 * its details. Failed rows carry " : Error!" in the label. The tests then check row texts, the
 * permission requests a tap makes, and the report the menu shows.
 */
package com.miberen.mapapp

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.PowerManager
import android.widget.GridView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.sun.net.httpserver.HttpServer
import dialogs.MessageDialogFragment
import java.net.InetAddress
import java.net.InetSocketAddress
import ntp.SntpResponder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The system check screen with a writable cache root, the NTP and layer-URL stand-ins on loopback,
 * notifications allowed, no battery optimisation and no location permission.
 */
@RunWith(RobolectricTestRunner::class)
class SystemCheckActivityTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val ntp = SntpResponder()
    /**
     * Created and started with the test instance on a free loopback port. JUnit makes a new
     * instance per test, so each test gets its own server, stopped in tearDown.
     */
    private val atloweb = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/layers/osm") { ex ->
            val body = """{"url":"http://localhost:${address.port}/tiles/"}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    @Before
    fun setUp() {
        prefs.edit().putString("sdcard.cache.root", tmp.root.path).putString("ntp_server", "localhost:${ntp.port}")
            .putString("atloweb_url", "http://localhost:${atloweb.address.port}/layers/").commit()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Only the INTERNET capability is set on the active network, and the network check reports
        // Success with it.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    @After
    fun tearDown() {
        ntp.close()
        atloweb.stop(0)
    }

    /** Starts the screen and waits for its checks: each row's label and details. */
    private fun runChecks(): Pair<SystemCheckActivity, Map<String, String>> {
        val activity = Robolectric.buildActivity(SystemCheckActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms for up to 20 s. If the preference never appears, the rows are read as
        // they stand.
        while (!prefs.contains("all_syschecks_passed") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val grid = activity.findViewById<GridView>(android.R.id.list)
        // getView with a null convertView builds a fresh row for each index. If two labels were
        // equal, associate would keep the later row.
        val rows = (0 until grid.adapter.count).associate { i ->
            val row = grid.adapter.getView(i, null, grid)
            row.findViewById<TextView>(R.id.tv_label).text.toString() to row.findViewById<TextView>(R.id.tv_took).text.toString()
        }
        return activity to rows
    }

    @Test
    fun checksShowTheirResultsAndAFailedOneResolves() {
        val (activity, rows) = runChecks()
        assertEquals("Success", rows["Network"])
        assertEquals(tmp.root.path, rows["Cache root path"])
        assertEquals("OK", rows["Storage block size"])
        assertEquals("The location permission is missing.\nTap to grant it.", rows["Location : Error!"])
        assertEquals("Error", rows["Background location : Error!"])
        assertEquals("Success", rows["Notifications"])
        assertEquals("OK", rows["Battery optimisation"])
        assertEquals("OK", rows["Map data provider"])
        assertEquals("OK", rows["Tile service"])
        // Expects some time text followed by the offset in parentheses, such as "(Δ -12ms)", so
        // the clock and the local SntpResponder must agree within 999 ms.
        assertTrue(rows["System time"], rows["System time"]!!.matches(Regex(".+ \\(Δ -?\\d{1,3}ms\\)")))
        assertEquals("8 cities", rows["Cities database"])
        // The missing location permission fails a check, so false is stored. The default of true
        // would show if the flag were absent.
        assertFalse(prefs.getBoolean("all_syschecks_passed", true))

        // A tap on the failed location row asks for the location permissions.
        val grid = activity.findViewById<GridView>(android.R.id.list)
        val location = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as LayerCheck).getLabel(app).startsWith("Location") }
        grid.performItemClick(null, location, 0)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(123, request.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        // The menu's report item shows the report.
        val menu = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }
        // Item 3 is the report item of the menu that onCreateOptionsMenu filled.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(3)))
        shadowOf(Looper.getMainLooper()).idle()
        val report = (activity.supportFragmentManager.findFragmentByTag("dialog") as MessageDialogFragment).requireArguments()
        assertEquals("MD Report", report.getString("title"))
        val msg = report.getString("msg")!!
        assertTrue(msg, msg.startsWith("# ${app.getString(R.string.app_name)} Report\n"))
        // The report gives each check a "## label : result" heading followed by its details.
        assertTrue(msg, msg.contains("## Location Access : false\nno location access permission\n"))
        assertTrue(msg, msg.contains("## Network : true\nSuccess\n"))

        // Once the location permission is granted, a tap asks for the background one alone.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        (grid.adapter.getItem(location) as LayerCheck).runCheck(activity, tmp.root)
        grid.performItemClick(null, location, 0)
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun withoutNetworkTheOnlineChecksAreLeftOut() {
        // With no active network info the network check fails, and the tile service and system
        // time rows are left out entirely.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.4215
            longitude = -75.6972
        })
        val rows = runChecks().second
        assertEquals("No network connection", rows["Network : Error!"])
        assertFalse(rows.keys.any { it.startsWith("Tile service") || it.startsWith("System time") })
        // Both permissions and a GPS fix make the location rows pass. Coordinates are shown with
        // five decimals.
        assertEquals("45.42150, -75.69720", rows["Location"])
        assertEquals("OK", rows["Background location"])
    }
}
