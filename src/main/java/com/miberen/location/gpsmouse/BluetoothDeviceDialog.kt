/*
 * Shows a dialog whose view, once created, loads the adapter's bonded devices on the IO
 * dispatcher. It keeps only those that BluetoothGpsSupport.isGpsMouseDevice accepts and lists them
 * in a RecyclerView through DeviceListAdapter. onCreateView must assign btMan, recyclerView and
 * tvEmpty before it calls loadBondedDevices, because that method and its coroutine read those
 * lateinit fields. A picked device goes to the target fragment if it implements
 * BluetoothDeviceListener, otherwise to the activity if it does. If neither does, the device's
 * name is saved in default shared preferences, and the dialog then dismisses.
 */
package com.miberen.location.gpsmouse

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import btui.BluetoothDeviceListener
import btui.DeviceListAdapter
import btui.R

/**
 * A dialog listing the bonded Bluetooth devices that offer the serial port profile.
 */
class BluetoothDeviceDialog : DialogFragment() {

    /**
     * Set in onCreateView and handed to DeviceListAdapter.
     */
    private lateinit var btMan: BluetoothManager
    private lateinit var recyclerView: RecyclerView
    /**
     * Empty-state label that shows why no list appears; it is hidden once at least one device is
     * listed.
     */
    private lateinit var tvEmpty: TextView

    private fun loadBondedDevices() {
        // With no adapter, only the message is set and no coroutine is launched.
        val btAdapter = BluetoothAdapter.getDefaultAdapter() ?: run {
            tvEmpty.setText("No bluetooth adapter")
            return
        }

        // Filtering runs on IO, and the code after withContext returns runs back on Main, so
        // touching views there is allowed.
        CoroutineScope(Dispatchers.Main).launch {
            val devices = withContext(Dispatchers.IO) {
                val pairedDevices = btAdapter.bondedDevices
                val tmp = ArrayList<BluetoothDevice>()
                if (pairedDevices.isNotEmpty()) {
                    for (device in pairedDevices) {
                        // Only devices whose reported UUIDs include the serial port UUID are kept.
                        if (BluetoothGpsSupport.isGpsMouseDevice(device)) {
                            tmp.add(device)
                        }
                    }
                }
                tmp
            }

            if (devices.isNotEmpty()) {
                val adapter = DeviceListAdapter(btMan, devices)
                adapter.setOnDeviceSelectedListener(object : BluetoothDeviceListener {

                    override fun onDeviceSelected(btDevice: BluetoothDevice) {
                        val targetFragment = targetFragment
                        val activity = activity
                        // The target fragment wins over the activity, and the preference write
                        // happens only when neither implements the listener.
                        if (targetFragment != null && targetFragment is BluetoothDeviceListener) {
                            targetFragment.onDeviceSelected(btDevice)
                        } else if (activity != null && activity is BluetoothDeviceListener) {
                            activity.onDeviceSelected(btDevice)
                        } else {
                            context?.let { ctx ->
                                val sp = PreferenceManager.getDefaultSharedPreferences(ctx)
                                // This is the key BluetoothGpsSupport.getBluetoothDeviceName
                                // reads, so the stored name becomes the one getBluetoothState
                                // matches against bonded devices.
                                sp.edit().putString("bt_gps_mouse_name", btDevice.name).apply()
                                Toast.makeText(ctx, "Device set", Toast.LENGTH_SHORT).show()
                            }
                        }

                        // Runs in every branch, even when context is null and nothing is saved.
                        dismiss()
                    }
                })
                recyclerView.adapter = adapter

                tvEmpty.visibility = View.GONE

            } else {
                tvEmpty.setText("No connected BT devices found.")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_bt_devices, container, false)
        val ctx = requireContext()

        // Must be assigned before loadBondedDevices, which passes it to DeviceListAdapter.
        btMan = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
        }

        tvEmpty = view.findViewById<TextView>(android.R.id.empty)

        // Called last so that recyclerView and tvEmpty already exist when the coroutine updates
        // them.
        loadBondedDevices()

        return view
    }
}
