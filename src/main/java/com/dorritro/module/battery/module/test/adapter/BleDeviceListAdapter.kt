/*
 * Backs a RecyclerView list of scanned Bluetooth devices, pairing each device with a MyDevice that
 * holds its RSSI. addDevice appends to both lists together and clearDevices empties both, so
 * position i names the same device in each; onBindViewHolder reads both by that index. Each row
 * shows a display name, the address with its RSSI, and click handlers built from the adapter, the
 * device and its position.
 */
package com.dorritro.module.battery.module.test.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import battery.test.listeners.adapter.BleDeviceConnectClickListener
import battery.test.listeners.adapter.BleDeviceItemClickListener
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.bean.MyDevice

class BleDeviceListAdapter(
    private val context: Context, mLeDevices: ArrayList<BluetoothDevice>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This list is parallel to myDevices: index i in both is the same device, with its RSSI in
     * rssi. Adding straight to the caller's list leaves myDevices shorter, and binding that
     * row throws IndexOutOfBoundsException.
     */
    private val bluetoothDevices: ArrayList<BluetoothDevice>
    private val myDevices: ArrayList<MyDevice> = ArrayList<MyDevice>()
    var itemClickListener: ItemOnClickListener? = null

    init {
        // Assignment keeps the caller's list object itself, not a copy, so addDevice and
        // clearDevices also change that list.
        bluetoothDevices = mLeDevices
    }


    /**
     * Counts from bluetoothDevices, while onBindViewHolder reads myDevices at the same position,
     * so the two sizes must stay equal.
     */
    override fun getItemCount(): Int = bluetoothDevices.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder is DeviceHolder) {
            val myDevice = myDevices[i]
            val rssi: Int = myDevice.rssi
            val bluetoothDevice = bluetoothDevices[i]
            if (!BaseApplication.getInstance().isBluetoothConnected) {
                viewHolder.editButton.visibility = View.GONE
                viewHolder.divider.visibility = View.GONE
            } else {
                viewHolder.editButton.visibility = View.GONE
                viewHolder.divider.visibility = View.GONE
            }
            // Listeners are replaced on every bind, so a recycled holder never keeps the device or
            // position of the row it showed before.
            viewHolder.layout.setOnClickListener(BleDeviceConnectClickListener(this, bluetoothDevice, i))
            viewHolder.editButton.setOnClickListener(BleDeviceItemClickListener(this, i, bluetoothDevice))
            val deviceName = bluetoothDevice.name
            if (deviceName != null && deviceName.isNotEmpty()) {
                // Names starting with "L" are shown without that prefix
                val indexOfDeviceName = deviceName.indexOf("L")
                if (indexOfDeviceName == 0) {
                    viewHolder.nameView.text = deviceName.substring(1)
                } else {
                    viewHolder.nameView.text = deviceName
                }
            } else {
                // When the device reports no name, a name saved earlier under device_name is used,
                // but only if this device's address equals the saved device_address and that saved
                // name is not empty; the same leading-L rule applies. Otherwise the row reads
                // "Unknown device:" followed by the address.
                val lastSearchDevice = SPUtils.get(
                    BaseApplication.getInstance().applicationContext, "device_address", ""
                ) as String
                Log.w("Ble1",lastSearchDevice)
                val ble_name = SPUtils.get(
                    BaseApplication.getInstance().applicationContext, "device_name", ""
                ) as String
                if (TextUtils.equals(bluetoothDevice.address,lastSearchDevice)&&!TextUtils.isEmpty(ble_name)){
                    val indexOfDeviceName = ble_name.indexOf("L")
                    if (indexOfDeviceName == 0) {
                        viewHolder.nameView.text = ble_name.substring(1)
                    } else {
                        viewHolder.nameView.text = ble_name
                    }
                }else{
                    viewHolder.nameView.text = "Unknown device:" + bluetoothDevice.address
                }
            }
            // With an rssi of -62, for example, the text is the address followed by "  RSSI =
            // -62".
            viewHolder.addressView.text = (bluetoothDevice.address + "  RSSI = " + rssi)
            val rssis = IntArray(50)
            var count = 0
            val iterator = myDevices.iterator()
            while (iterator.hasNext() && count < rssis.size) {
                rssis[count] = iterator.next().rssi
                count++
            }
            rssis.sort()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.battery_item_ble, viewGroup, false)
        return DeviceHolder(view)
    }


    /**
     * A device already in the list, by BluetoothDevice equality, is ignored, and its stored RSSI
     * is not refreshed. New devices are appended to both lists in the same step, and
     * notifyDataSetChanged redraws every row.
     */
    fun addDevice(device: BluetoothDevice, rssi: Int) {
        if (!bluetoothDevices.contains(device)) {
            bluetoothDevices.add(device)
            val myDevice = MyDevice()
            myDevice.rssi = rssi
            myDevices.add(myDevice)
            notifyDataSetChanged()
        }
    }

    /**
     * Both lists are cleared in one call so they stay parallel; this also empties the list that
     * was passed to the constructor.
     */
    fun clearDevices() {
        bluetoothDevices.clear()
        myDevices.clear()
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once, when the row is inflated, so that each bind only sets text,
     * visibility and listeners.
     */
    inner class DeviceHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: View = view.findViewById(R.id.ble_lay)
        val addressView: TextView = view.findViewById(R.id.ble_address)
        val nameView: TextView = view.findViewById(R.id.ble_name)
        val editButton: ImageView = view.findViewById(R.id.ble_edit)
        val divider: View = view.findViewById(R.id.ble_line)
    }

    /**
     * Row callbacks held in itemClickListener; binding in this adapter wires clicks through
     * BleDeviceConnectClickListener and BleDeviceItemClickListener, each of which is given the
     * adapter itself.
     */
    interface ItemOnClickListener {
        fun onItemClick(position: Int, device: BluetoothDevice)
        fun onItemLongClick(device: BluetoothDevice)

        fun onEditClick(position: Int, device: BluetoothDevice)

    }
}
