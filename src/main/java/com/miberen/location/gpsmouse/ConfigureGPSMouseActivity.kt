/*
 * Lets the user check and set up a Bluetooth GPS mouse. onCreate either loads the state right away
 * or asks for Bluetooth permissions, and onRequestPermissionsResult loads it once they are
 * granted. loadStates reads the state from BluetoothGpsSupport on the IO dispatcher and fills the
 * list with StateItem rows through StateAdapter. Back on the main thread it switches on a disabled
 * adapter and reloads once it is on, or opens BluetoothDeviceDialog when no device is configured.
 * The state field it leaves behind drives onPrepareOptionsMenu, which shows the test item that
 * opens TestGPSMouseReadActivity only when the state is Ready.
 */
package com.miberen.location.gpsmouse

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import btui.BluetoothDeviceListener
import bluetoothgps.R
import com.miberen.location.gpsmouse.BluetoothGpsSupport.BluetoothState
import com.miberen.mapapp.BaseLayoutActivity
import com.miberen.mapapp.ui.UiFeatures
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Allows the configuration of a GPS mouse.
 */
class ConfigureGPSMouseActivity : BaseLayoutActivity(), BluetoothDeviceListener {

    /**
     * MENU_ID_TEST links the item added in onCreateOptionsMenu to the lookups in
     * onPrepareOptionsMenu and onOptionsItemSelected. REQUEST_CODE_BT_PERMISSIONS tells this
     * screen's permission result apart from others.
     */
    companion object {
        private const val MENU_ID_TEST = 1
        private const val REQUEST_CODE_BT_PERMISSIONS = 4565
    }

    /**
     * One list row. enabled picks the on or the off icon and defaults to true, so only rows that
     * pass false get the off icon.
     */
    data class StateItem(val state: BluetoothState, val label: String, val enabled: Boolean = true)

    /**
     * Binds a fixed list. loadStates builds a new adapter on each load instead of changing the
     * items of the current one.
     */
    class StateAdapter(private val context: Context, private val items: List<StateItem>) :
        RecyclerView.Adapter<StateAdapter.StateViewHolder>() {

        class StateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val labelView: TextView = itemView.findViewById(R.id.tv_label)
            val iconView: View = itemView.findViewById(R.id.state_icon)

        }

        private val gpsMouse = BluetoothGpsSupport()
        private val offIcon = ContextCompat.getDrawable(context, commonui.R.drawable.state_off)
        private val onIcon = ContextCompat.getDrawable(context, commonui.R.drawable.state_on)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateViewHolder =
            StateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gps_mouse_state, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: StateViewHolder, position: Int) {
            val item = items[position]
            holder.labelView.text = item.label
            // The row icon is set as the view background, so a disabled row shows the off
            // drawable.
            holder.iconView.background = if (item.enabled) onIcon else offIcon
        }
    }

    private lateinit var recyclerView: RecyclerView
    private var emptyView: TextView? = null

    private val gpsMouse = BluetoothGpsSupport()

    /**
     * Holds the last state read by loadStates. onPrepareOptionsMenu shows the test item only while
     * this is Ready; until the first load it is NotConfigured.
     */
    private var state: BluetoothState = BluetoothState.NotConfigured

    /**
     * Update the user interface with the current Bluetooth GPS Mouse status and device.
     */
    private fun loadStates() {
        val context = applicationContext
        // The coroutine starts on the main dispatcher, so the adapter assignment, the dialog and
        // the menu refresh run on the UI thread. Only the block inside withContext runs on IO.
        CoroutineScope(Dispatchers.Main).launch {
            val items = mutableListOf<StateItem>()
            withContext(Dispatchers.IO) {
                // state is written here on the IO dispatcher and read by the main-thread code
                // after withContext returns.
                state = gpsMouse.getBluetoothState(context)

                // Ready case: the first row shows the stored device name, or an empty label if
                // there is none. Four enabled status rows follow, so Ready gives five rows in all.
                if (state == BluetoothState.Ready) {
                    items += StateItem(BluetoothState.NotConfigured, gpsMouse.getBluetoothDeviceName(context) ?: "")

                    // add all remaining states including 'Permissions not granted'
                    listOf(
                        BluetoothState.BluetoothNotAvailable, BluetoothState.BluetoothDisabled,
                        BluetoothState.NotPaired, BluetoothState.PermissionsNotGranted
                    ).forEach { state -> items += StateItem(state, gpsMouse.getStatusText(context, state, true)) }
                } else {
                    // Any other state gives a single disabled row with that state's text. For
                    // example, BluetoothDisabled shows one row with the off icon.
                    items += StateItem(state, gpsMouse.getStatusText(context, state), false)
                }
            }

            recyclerView.adapter = StateAdapter(context, items)

            // Some states start a follow-up step. BluetoothDisabled starts the adapter and
            // NotConfigured asks for a device. All other states only show the list.
            when (state) {
                // When Bluetooth is off, the adapter is switched on and the states are reloaded
                // once it reports that it is on, so the list reflects the change.
                BluetoothState.BluetoothDisabled -> {
                    // getDefaultAdapter returns null on devices without Bluetooth, and then the
                    // whole block is skipped.
                    BluetoothAdapter.getDefaultAdapter()?.apply {
                        // enable BT adapter
                        if (!isEnabled) {
                            // The receiver is registered before enable() is called, so the
                            // STATE_ON broadcast cannot be missed.
                            registerReceiver(object : BroadcastReceiver() {
                                override fun onReceive(c: Context, intent: Intent) {
                                    // Transitions other than STATE_ON are ignored, such as
                                    // TURNING_ON. So is a broadcast without the extra, which
                                    // yields -1.
                                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) != BluetoothAdapter.STATE_ON) return
                                    // The receiver unregisters itself before reloading, so each
                                    // receiver handles one STATE_ON and receivers do not pile up
                                    // across reloads.
                                    unregisterReceiver(this)
                                    loadStates()
                                }
                            }, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
                            BluetoothAdapter.getDefaultAdapter().enable()
                        }
                    }
                }

                BluetoothState.NotConfigured -> {
                    // The activity implements BluetoothDeviceListener. Its onDeviceSelected stores
                    // the chosen device and reloads.
                    BluetoothDeviceDialog().show(supportFragmentManager, "dlg")
                }
                else -> {} // no op
            }
            // This runs after state is updated, so onPrepareOptionsMenu sees the new value.
            invalidateOptionsMenu()
        }
    }

    /**
     * After a BT device was selected in an [BluetoothDeviceDialog] it'll be stored in the preferences
     * and the state will be reloaded.
     */
    override fun onDeviceSelected(btDevice: BluetoothDevice) {
        val appCtx = applicationContext
        // The device name is stored, not its address. If the name is null, putString(null) removes
        // the key.
        PreferenceManager.getDefaultSharedPreferences(appCtx).edit { putString("bt_gps_mouse_name", btDevice.name) }
        Toast.makeText(this, btDevice.name, Toast.LENGTH_SHORT).show()
        // Reloading reads the new device back and recomputes state and the menu.
        loadStates()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate, then insets are applied and it is enabled
        // again once the layout exists.
        val isEdgeToEdge = UiFeatures.isEdgeToEdge()
        if (isEdgeToEdge) {
            enableEdgeToEdge()
        }

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_configure_gps_mouse)

        if (isEdgeToEdge) {
            UiFeatures.applyInsets(findViewById(android.R.id.content))
            this.enableEdgeToEdge()
        }

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)

        emptyView = findViewById(android.R.id.empty)

        // loadStates reads Bluetooth state and device names, so it only runs once permission is
        // held. Otherwise the permission result triggers it.
        if (BluetoothGpsSupport.hasBluetoothPermission(this)) {
            loadStates()
        } else {
            BluetoothGpsSupport.requestBluetoothPermissions(this, REQUEST_CODE_BT_PERMISSIONS)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The item is added hidden. onPrepareOptionsMenu decides its visibility on every menu
        // refresh.
        menu.add(Menu.NONE, MENU_ID_TEST, Menu.NONE, R.string.test_gps_mouse).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_ID_TEST -> {
                startActivity(Intent(this, TestGPSMouseReadActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(MENU_ID_TEST)?.apply {
            // Visible only for Ready. Before the first load, state is NotConfigured, so the item
            // stays hidden.
            isVisible = state == BluetoothState.Ready
        }

        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The results array is empty when the permission request was interrupted, and then nothing
        // is loaded.
        if (grantResults.isEmpty()) return

        // Only the first result is checked, and only a grant reloads. A denial leaves the screen
        // unchanged.
        if (grantResults[0] == PERMISSION_GRANTED) {
            when (requestCode) {
                REQUEST_CODE_BT_PERMISSIONS -> loadStates()
            }
        }
    }
}
