/*
 * Lists classic Bluetooth search results in a RecyclerView and marks at most one of them as
 * connected through selectedPosition, where -1 means none. addResult appends new results and can
 * mark the added one, updateResult moves or clears that mark, and clearResults drops everything.
 * Each change redraws the whole list. Binding draws the marked row in the accent colour with a
 * long-press connect action, and shows the RSSI on every other row.
 */
package com.dorritro.module.battery.module.test.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.classic.bean.SearchResult
import com.dorritro.module.battery.R

/**
 * Classic BT Adapter
 */
class ClassicBluetoothListAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val results: ArrayList<SearchResult> = ArrayList<SearchResult>()
    /**
     * An index into results, -1 when nothing is selected, so it has to be reset whenever the
     * results are removed.
     */
    var selectedPosition: Int = -1
    var onItemListener :OnItemListener? = null
    override fun getItemCount(): Int = results.size



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BleViewHolder) {

            val device = results[position].device
            // Example: at position 2, a device with no name reads "2 -> " followed by its address,
            // and a named one reads "2 -> " followed by its name.
            val name = if (TextUtils.isEmpty(device.name)) {
                position.toString() + " -> " + device.address
            } else {
                position.toString() + " -> " + device.name
            }
            // The label follows the BluetoothDevice type constants; any other value, such as
            // DEVICE_TYPE_UNKNOWN, falls through to "Unknown".
            val bondStateName = if (device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                "Classic devices"
            } else if (device.type == BluetoothDevice.DEVICE_TYPE_LE) {
                "BLE devices"
            } else if (device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                "Dual Mode - BR/EDR/LE devices"
            } else {
                "Unknown"
            }
            val classicName = "type:" + device.type + " " + bondStateName


            holder.nameView.text = name
            holder.addressView.visibility = View.GONE
            holder.contentView.text =classicName
            // Only the selected row gets a long-press handler, and that handler reports the device
            // to onItemConnect.
            if (selectedPosition == position) {
                holder.statusView.text = "已连接"
                holder.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    )
                )
                holder.cardView.setOnLongClickListener {
                    onItemListener?.onItemConnect(device)
                    true
                }


            } else {
                val rssi = results[position].rssi
                holder.statusView.text ="rssi:"+rssi
                holder.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.battery_choose_un_select
                    )
                )
                // Holders are recycled, so a long-press handler set while this holder showed the
                // selected row has to be removed here.
                holder.cardView.setOnLongClickListener(null)
            }

            // isChecked is whether this row was the selected one when it was bound. Each change
            // calls notifyDataSetChanged, which rebinds every row, so the captured position and
            // flag are refreshed.
            holder.cardView.setOnClickListener {
                onItemListener?.onItemChecked(position, device, selectedPosition == position)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(context)
            .inflate(R.layout.item_bluetooth, parent, false)
        return BleViewHolder(v)
    }

    /**
     * @param isUpdate Whether to update the connection status
     */
    fun addResult(result: SearchResult, isUpdate: Boolean) {
        // Duplicates, judged by SearchResult equality, are dropped before anything changes, so a
        // repeated result neither adds a row nor moves the selection.
        if (results.contains(result)) {
            return
        }
        results.add(result)
        // The result was just appended, so with isUpdate it becomes the last index: with two
        // results already listed, the new one is selected at index 2.
        if (isUpdate) {
            if (results.contains(result)) {
                selectedPosition = results.indexOf(result)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The selection goes with the results, so a result later added is not drawn as connected.
     */
    fun clearResults() {
        results.clear()
        selectedPosition = -1
        notifyDataSetChanged()
    }

    /**
     * With isUpdate, a result already listed is selected and its stored entry is replaced by the
     * new object, for example to show a fresh RSSI; an unlisted result is only logged and nothing
     * changes. Without isUpdate, the selection is cleared whatever result is passed.
     */
    fun updateResult(result: SearchResult, isUpdate: Boolean) {
        if (isUpdate) {
            if (results.contains(result)) {
                selectedPosition = results.indexOf(result)
                results[selectedPosition] = result
                notifyDataSetChanged()
            } else {
                XLog.d("pdate device no")
            }
        } else {
            selectedPosition = -1
            notifyDataSetChanged()
        }
    }

    inner class BleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById<CardView>(R.id.item_ble_lay)
        val imgView: View = view.findViewById<View>(R.id.item_ble_img)
        val nameView: TextView = view.findViewById<TextView>(R.id.item_ble_name)
        val addressView: TextView = view.findViewById<TextView>(R.id.item_ble_address)
        val contentView: TextView = view.findViewById<TextView>(R.id.item_ble_content)
        val statusView: TextView = view.findViewById<TextView>(R.id.item_ble_status)

    }

    /**
     * onItemConnect comes from a long press on the selected row, and onItemChecked from a click on
     * any row.
     */
    interface OnItemListener{
        fun onItemConnect(device:BluetoothDevice)
        fun onItemChecked(position: Int, device: BluetoothDevice, isChecked:Boolean)
    }

}
