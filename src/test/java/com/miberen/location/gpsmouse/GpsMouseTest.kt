/*
 * Runs the Bluetooth GPS mouse features end to end under Robolectric. bondGpsMouse runs before
 * every test and bonds a device that offers the serial port UUID. Each test then feeds a two-point
 * NMEA track into that device's socket and checks what reaches a screen, a listener or the track
 * database. The settings test picks the mouse provider type, and the configuration test stores the
 * picked device's name under bt_gps_mouse_name. The later tests write that name into the default
 * preferences before they start the read screen, the provider or the tracking service. Background
 * work is awaited with waitFor, which keeps idling the main looper so that posted UI updates run.
 */
package com.miberen.location.gpsmouse

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.os.ParcelUuid
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.location.AndroidLocationProvider
import app.location.GpsMouseLocationProvider
import app.location.GpsMouseProviderFactory
import app.location.LocationProvider
import app.location.LocationSettingsFragment
import app.location.SerialPortProfile
import com.miberen.location.ALMPreferenceActivity
import com.miberen.mapapp.TrackingService
import data.AppSettings
import db.TrackDatabase
import gpsmouse.GpsDataForwarder
import gpsmouse.NmeaTrackFeeder
import gpsmouse.NmeaTrackFeeder.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.text.SimpleDateFormat
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The GPS mouse jobs with Robolectric's Bluetooth shadows as adapter, bonded device and socket, and
 * the NmeaTrackFeeder stand-in as the mouse writing into the socket.
 */
@RunWith(RobolectricTestRunner::class)
class GpsMouseTest {

    /**
     * Its shadow grants or denies permissions for the whole test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The provider type and the mouse name are read from these preferences, or written to them
     * before a run.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Set in bondGpsMouse before every test, so socket() and the shadow calls always have a
     * device.
     */
    private lateinit var device: BluetoothDevice
    /**
     * Two fixes one second apart. The feeder sends a GGA and an RMC sentence for each point, which
     * is why the checks below count four raw lines or four recorded points.
     */
    private val track = listOf(
        Point(45.4215, -75.6972, 70.0, 1_700_000_000_000L),
        Point(45.4301, -75.6812, 82.4, 1_700_000_001_000L))

    /**
     * Grants BLUETOOTH_CONNECT, names the device, gives it the serial port UUID, makes it the only
     * bonded device and turns the adapter on. A test that needs the permission denied or the
     * adapter off undoes this itself.
     */
    @Before
    fun bondGpsMouse() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName("GPS Mouse")
        shadowOf(device).setUuids(arrayOf(ParcelUuid(SerialPortProfile.serialPortUuid)))
        shadowOf(adapter).setBondedDevices(setOf(device))
        shadowOf(adapter).setEnabled(true)
    }

    /**
     * The tests use this socket both to feed data and to check isConnected after the app connects
     * or closes. The resume step calls ShadowBluetoothDevice.reset() before it feeds a new one.
     */
    private fun socket(): BluetoothSocket = device.createRfcommSocketToServiceRecord(SerialPortProfile.serialPortUuid)

    /**
     * Starts the feeder, which writes the track's sentences into the socket's input stream. Each
     * test feeds before it starts the reader.
     */
    private fun feedTrack() = NmeaTrackFeeder(shadowOf(socket()).inputStreamFeeder, track).start()

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 s and fails with IllegalStateException "timed out". Each round idles
        // the main looper so that posted UI work runs, then sleeps 10 ms so that the feeder and
        // reader threads can move.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Binds row [i] of the list as it is shown, without a layout pass. */
    private fun row(rv: RecyclerView, i: Int): RecyclerView.ViewHolder {
        @Suppress("UNCHECKED_CAST")
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The cast lets createViewHolder and bindViewHolder take the adapter's own holder type.
        // Binding directly fills the row's views without measure or layout.
        return a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }
    }

    private fun testItem(activity: ConfigureGPSMouseActivity): MenuItem {
        // Builds a fresh menu and runs both create and prepare, so the item's visibility reflects
        // the activity's state at that moment. Id 1 is the item these tests expect to be titled
        // Test.
        val menu = MenuBuilder(activity)
        activity.onCreateOptionsMenu(menu)
        activity.onPrepareOptionsMenu(menu)
        return menu.findItem(1)
    }

    @Test
    fun settingsChooseTheMouseProviderAndOpenItsConfiguration() {
        val activity = Robolectric.buildActivity(ALMPreferenceActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as LocationSettingsFragment
        val choice = fragment.findPreference<ListPreference>("location_provider_typeid")!!
        // Setting the value through the ListPreference persists it, so the factory below reads the
        // mouse type from the preferences. The summary shows the chosen entry's text.
        choice.value = GpsMouseLocationProvider.TYPE_ID_GPS_MOUSE
        assertEquals("Bluetooth GPS mouse", choice.summary)

        val typeId = prefs.getString("location_provider_typeid", null)!!
        assertTrue(GpsMouseProviderFactory().createProvider(app, typeId) is GpsMouseLocationProvider)
        // Any other type id gives the platform location provider.
        assertTrue(GpsMouseProviderFactory().createProvider(app, AndroidLocationProvider.TYPE_ID_ANDROID_LOCATION_MANAGER) is AndroidLocationProvider)

        fragment.findPreference<Preference>("configure_gps_mouse")!!.performClick()
        assertEquals(ConfigureGPSMouseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun configureAsksPermissionEnablesBluetoothAndStoresThePickedMouse() {
        // Starts with the permission denied and the adapter off. The activity must then request
        // BLUETOOTH_CONNECT with code 4565 and keep the Test item hidden.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(false)
        val activity = Robolectric.buildActivity(ConfigureGPSMouseActivity::class.java).setup().get()
        assertEquals(4565, shadowOf(activity).lastRequestedPermission.requestCode)
        assertFalse(testItem(activity).isVisible)

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // The result comes back with the same request code 4565. With the grant in place the
        // activity turns the adapter on.
        activity.onRequestPermissionsResult(4565, arrayOf(Manifest.permission.BLUETOOTH_CONNECT), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { adapter.isEnabled }
        // The system reports the adapter on; then the rows reload and the device picker opens.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        // The device dialog is added under the tag dlg, and its list only gets an adapter once the
        // devices are loaded, so every step of this chain is null-checked.
        waitFor { (activity.supportFragmentManager.findFragmentByTag("dlg") as? BluetoothDeviceDialog)?.view?.findViewById<RecyclerView>(btui.R.id.recycler_view)?.adapter != null }

        val list = activity.supportFragmentManager.findFragmentByTag("dlg")!!.requireView().findViewById<RecyclerView>(btui.R.id.recycler_view)
        // Only the one bonded device is listed.
        assertEquals(1, list.adapter!!.itemCount)
        val pick = row(list, 0).itemView
        assertEquals("GPS Mouse", pick.findViewById<TextView>(android.R.id.text1).text.toString())
        pick.performClick()
        // The pick stores the device's name, not its address.
        assertEquals("GPS Mouse", prefs.getString("bt_gps_mouse_name", null))

        val rows = activity.findViewById<RecyclerView>(bluetoothgps.R.id.recyclerview)
        // After the pick the configuration list has five rows, and the first row is labelled with
        // the mouse's name.
        waitFor { rows.adapter?.itemCount == 5 }
        assertEquals("GPS Mouse", row(rows, 0).itemView.findViewById<TextView>(bluetoothgps.R.id.tv_label).text.toString())
        val test = testItem(activity)
        assertTrue(test.isVisible)
        assertEquals("Test", test.title.toString())
        activity.onOptionsItemSelected(test)
        assertEquals(TestGPSMouseReadActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun testScreenShowsTheLastFixAndRawLinesNewestFirst() {
        // Stores the name as the configuration screen would, so that the read screen has a mouse
        // to connect to.
        prefs.edit().putString("bt_gps_mouse_name", "GPS Mouse").commit()
        feedTrack()
        val controller = Robolectric.buildActivity(TestGPSMouseReadActivity::class.java).setup()
        val activity = controller.get()
        val raw = activity.findViewById<TextView>(bluetoothgps.R.id.tv_raw_data)
        // Four non-empty lines mean that both points arrived, each as a GGA and an RMC. The
        // altitude wait makes sure the second point's fix is shown, with 82.4 m displayed as 82 m.
        waitFor { raw.text.lines().count { it.isNotEmpty() } == 4 }
        waitFor { activity.findViewById<TextView>(bluetoothgps.R.id.tv_alt).text.toString() == "Alt: 82 m" }

        assertEquals("Reading from GPS Mouse", activity.findViewById<TextView>(bluetoothgps.R.id.tv_state).text.toString())
        // Coordinates are shown with three decimals: 45.4301 becomes 45.430 and -75.6812 becomes
        // -75.681.
        assertEquals("lat: 45.430, lon: -75.681", activity.findViewById<TextView>(bluetoothgps.R.id.tv_coords).text.toString())
        assertEquals(SimpleDateFormat("HH:mm:ss").format(track[1].time), activity.findViewById<TextView>(bluetoothgps.R.id.tv_time).text.toString())
        // Raw lines are listed newest first. The feeder sends GGA and then RMC for each point, so
        // the top two lines are the second point's RMC and then its GGA.
        assertEquals(listOf(NmeaTrackFeeder.rmc(track[1]), NmeaTrackFeeder.gga(track[1])), raw.text.lines().take(2))

        // Pausing disconnects the socket. After the reset and a new feed, resuming reads over a
        // new connection and the list grows to eight lines.
        controller.pause()
        assertFalse(socket().isConnected)
        // back on the screen, reading goes on over a new connection
        ShadowBluetoothDevice.reset()
        feedTrack()
        controller.resume()
        waitFor { raw.text.lines().count { it.isNotEmpty() } == 8 }
    }

    @Test
    fun providerReportsLocationsOfTheSentencesAndClosesItsSocketOnStop() {
        prefs.edit().putString("bt_gps_mouse_name", "GPS Mouse").commit()
        val provider = GpsMouseProviderFactory().createProvider(app, GpsMouseLocationProvider.TYPE_ID_GPS_MOUSE)!!
        // Once a name is stored, the mouse provider reports itself available for track recording.
        assertTrue(provider.isAvailable(app, LocationProvider.UsageScenario.TrackRecord))
        val fixes = LinkedBlockingQueue<Location>()
        feedTrack()
        // startUpdates must return true. Fixes go into a thread-safe blocking queue, and each is
        // polled with a 10 s timeout.
        assertTrue(provider.startUpdates(app, object : LocationProvider.Listener {
            override fun onLocationUpdate(location: Location, providers: List<*>?) { fixes.add(location) }
        }, LocationProvider.UsageScenario.TrackRecord))

        for (p in track) {
            fixes.poll(10, TimeUnit.SECONDS)!! // GGA
            val fix = fixes.poll(10, TimeUnit.SECONDS)!! // RMC of the same second, merged
            // Only the second fix of each pair is checked. Its altitude, which GGA carries, must
            // match within 5 cm, and its time must match exactly.
            assertEquals(p.lat, fix.latitude, 1e-5)
            assertEquals(p.lon, fix.longitude, 1e-5)
            assertEquals(p.altitude, fix.altitude, 0.05)
            assertEquals(p.time, fix.time)
        }
        assertTrue(socket().isConnected)
        // Stopping updates closes the socket the provider opened.
        provider.stopUpdates()
        assertFalse(socket().isConnected)
    }

    @Test
    fun forwarderSkipsInvalidSentencesAndSignsSouthAndWest() {
        val fixes = mutableListOf<Location>()
        val forwarder = GpsDataForwarder(object : LocationProvider.Listener {
            override fun onLocationUpdate(location: Location, providers: List<*>?) { fixes.add(location) }
        })
        val p = Point(-33.8568, 151.2153, 12.0, 1_700_000_000_000L)
        val gga = NmeaTrackFeeder.gga(p)
        // The forwarder must drop all four lines below, so the list is still empty after them.
        forwarder.onRawLine(gga.replace("*", "0*")) // checksum no longer matches
        forwarder.onRawLine(NmeaTrackFeeder.sentence("GPGGA,221320.00,3351.408,S,15112.918,E,0,00,,,M,,M,,")) // no fix
        forwarder.onRawLine(NmeaTrackFeeder.sentence("GPRMC,221320.00,V,3351.408,S,15112.918,E,,,141123,,")) // void
        forwarder.onRawLine(NmeaTrackFeeder.sentence("GPGSV,1,1,00"))
        assertTrue(fixes.isEmpty())

        // A west longitude comes out negative: 123.5 W gives -123.5.
        forwarder.onRawLine(NmeaTrackFeeder.gga(Point(48.0, -123.5, 5.0, p.time)))
        assertEquals(-123.5, fixes.single().longitude, 1e-6)
        // This point lies south and east, so only the latitude is negated: 33.8568 S gives
        // -33.8568, and 151.2153 E stays positive.
        forwarder.onRawLine(gga)
        assertEquals(-33.8568, fixes.last().latitude, 1e-5)
        assertEquals(151.2153, fixes.last().longitude, 1e-5)
    }

    @Test
    fun theTrackingServiceRecordsTheMouseFixesWhenTheMouseIsTheChosenProvider() {
        // Stores both the mouse name and the mouse provider type, so that the tracking service
        // records from the mouse.
        prefs.edit().putString("bt_gps_mouse_name", "GPS Mouse")
            .putString("location_provider_typeid", GpsMouseLocationProvider.TYPE_ID_GPS_MOUSE).commit()
        feedTrack()
        // onBind returns the service's own binder, through which the test starts and stops
        // recording directly.
        val binder = Robolectric.buildService(TrackingService::class.java).create().get()
            .onBind(Intent(app, TrackingService::class.java)) as TrackingService.TrackingBinder
        binder.startRecording()
        // Reads the live track back from the database and flattens all its lines into one list of
        // points.
        val live = { TrackDatabase.getInstance(app).getTrack(AppSettings.LIVE_TRACK_ID)!!.getLines().flatMap { it.getPath() } }
        waitFor { live().size == 4 } // GGA, then the RMC merged into it, for each point
        // Latitudes are rounded to four decimals, so the expected list holds each point's latitude
        // twice: 45.4215, 45.4215, 45.4301, 45.4301.
        assertEquals(track.flatMap { listOf(it.lat, it.lat) }, live().map { Math.round(it.latitude * 1e4) / 1e4 })
        binder.stopRecording()
        // Stopping the recording also closes the mouse's socket.
        assertFalse(socket().isConnected)
    }
}
