/*
 * Binds a fixed list of Bluetooth devices to two-line platform rows, the name in the first line
 * and the address in the second, and forwards a row tap to the listener set through
 * setOnDeviceSelectedListener.
 */
package btui

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Lists Bluetooth devices by name and address; a tap on a row hands its device to the listener.
 */
class DeviceListAdapter(btManager: BluetoothManager, private val devices: List<BluetoothDevice>) :
    RecyclerView.Adapter<DeviceListAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(android.R.id.text1)
        val address: TextView = itemView.findViewById(android.R.id.text2)
    }

    private var listener: BluetoothDeviceListener? = null

    fun setOnDeviceSelectedListener(listener: BluetoothDeviceListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun getItemCount(): Int = devices.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        // A device without a name leaves the first line empty.
        holder.name.text = device.name
        holder.address.text = device.address
        // The listener is read at tap time, so one set after binding still receives taps; with
        // none set a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onDeviceSelected(device) }
    }
}
