/*
 * Shows live data from the configured GPS mouse so the user can test it. After the permission
 * check, updateState asks BluetoothGpsSupport for the state. It then either starts a
 * GpsMouseLocationProvider through startReader or shows the status text. The activity is passed to
 * the provider's constructor and to startUpdates, and its callbacks post their view updates.
 * onPause stops updates and records whether a reader exists, so that onResume restarts it.
 */
package com.miberen.location.gpsmouse

import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.os.Bundle
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import gpsmouse.GpsDataListener
import bluetoothgps.R
import com.miberen.location.gpsmouse.BluetoothGpsSupport.BluetoothState
import com.miberen.mapapp.BaseLayoutActivity
import com.miberen.mapapp.ui.UiFeatures
import app.location.GpsMouseLocationProvider
import app.location.LocationProvider
import java.text.DecimalFormat
import java.text.SimpleDateFormat

class TestGPSMouseReadActivity : BaseLayoutActivity(), LocationProvider.Listener, GpsDataListener {

    companion object {
        private const val REQUEST_CODE_BT_PERMISSIONS = 34534
    }

    /**
     * gpsReader stays null until startReader first runs, which happens only in the Ready state.
     * readerPaused is true only between onPause and onResume while a reader exists.
     */
    private var gpsReader: GpsMouseLocationProvider? = null
    private var readerPaused = false

    private lateinit var tvState: TextView
    private lateinit var tvCoords: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvAlt: TextView
    private lateinit var tvRawData: TextView

    private val gpsMouse = BluetoothGpsSupport()

    /**
     * SimpleDateFormat.format accepts the Long millis of location.time as a Number, using the
     * default time zone.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss")
    /**
     * Three decimals: a latitude of 48.13749 shows as 48.137. The altitude pattern turns 523.6
     * into "Alt: 524 m".
     */
    private val coordFormat = DecimalFormat("#0.000")
    private val altFormat = DecimalFormat("Alt: ### m")

    /**
     * Creates a [GpsMouseLocationProvider] if needed and starts updates.
     */
    private fun startReader() {
        val ctx = applicationContext
        // The provider is created once and reused when onResume calls startReader again.
        if (gpsReader == null) {
            gpsReader = GpsMouseLocationProvider(ctx, this)
        }
        // startUpdates is called on every startReader, including each resume after a pause.
        gpsReader?.startUpdates(ctx, this, LocationProvider.UsageScenario.FollowPosition)

        tvState.text = getString(R.string.state_device_format, gpsMouse.getBluetoothDeviceName(ctx))
        tvCoords.text = getString(R.string.coords_initial)
    }

    /**
     * When permissions are granted (or they were not needed), the state will be checked.
     * if the state is ok (i.e. 'Ready'), the BT reader will be started.
     */
    private fun updateState() {
        val bluetoothState = gpsMouse.getBluetoothState(this)

        if (bluetoothState == BluetoothState.Ready) {
            startReader()
        } else {
            // Not Ready: only the status text is shown and no reader is created.
            tvState.text = gpsMouse.getStatusText(this, bluetoothState)
        }
    }

    /**
     * Display information from the updated location.
     */
    private fun showLocation(location: Location) {
        tvTime.text = timeFormat.format(location.time)
        tvCoords.text = "lat: ${coordFormat.format(location.latitude)}, lon: ${coordFormat.format(location.longitude)}"

        // Without altitude the field is cleared, so a value from an earlier fix does not linger.
        tvAlt.text = if (location.hasAltitude()) {
            altFormat.format(location.altitude)
        } else ""
    }

    override fun onLocationUpdate(lastLocation: Location, locations: List<*>?) {
        // Posting to the view runs showLocation on the UI thread, whatever thread delivers the
        // update.
        tvCoords.post { showLocation(lastLocation) }
    }

    override fun onRawLine(line: String) {
        // The newest line is inserted at the top, posted like onLocationUpdate.
        tvRawData.post {
            // The new line is put in front of the existing text, so the view keeps every line
            // received.
            val text = StringBuilder(tvRawData.text)
            text.insert(0, line + "\n")
            tvRawData.text = text.toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val isEdgeToEdge = UiFeatures.isEdgeToEdge()
        // Same edge-to-edge order as the configuration screen: enabled before super.onCreate, then
        // insets are applied after setContentView.
        if (isEdgeToEdge) {
            enableEdgeToEdge()
        }

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test_gps_mouse_read)

        if (isEdgeToEdge) {
            UiFeatures.applyInsets(findViewById(android.R.id.content))
            this.enableEdgeToEdge()
        }

        tvState = findViewById(R.id.tv_state)
        tvCoords = findViewById(R.id.tv_coords)
        tvTime = findViewById(R.id.tv_time)
        tvAlt = findViewById(R.id.tv_alt)
        tvRawData = findViewById(R.id.tv_raw_data)

        // updateState reads device state and names, so it waits for permission or for its grant.
        if (BluetoothGpsSupport.hasBluetoothPermission(this)) {
            updateState()
        } else {
            BluetoothGpsSupport.requestBluetoothPermissions(this, REQUEST_CODE_BT_PERMISSIONS)
        }
    }

    override fun onPause() {
        super.onPause()
        // Reading stops whenever the screen leaves the foreground, and starts again in onResume.
        gpsReader?.stopUpdates()
        // The flag is set only if a reader exists. A pause before any reader was started will not
        // start one on resume.
        readerPaused = gpsReader != null
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared after use, so a later resume without a pause does not restart the
        // reader.
        if (readerPaused) startReader()
        readerPaused = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result means the request was interrupted, and then nothing happens.
        if (grantResults.isEmpty()) return

        // Only this screen's request code and the first result count.
        if (requestCode == REQUEST_CODE_BT_PERMISSIONS && grantResults.first() == PERMISSION_GRANTED) {
            updateState()
        }
    }
}
