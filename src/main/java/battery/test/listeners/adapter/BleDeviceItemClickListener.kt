/*
 * Forwards a row tap to the adapter's item listener with the position and device captured at
 * construction. If no listener is set, the tap is ignored.
 */
package battery.test.listeners.adapter

import android.bluetooth.BluetoothDevice
import android.view.View
import com.dorritro.module.battery.module.test.adapter.BleDeviceListAdapter

class BleDeviceItemClickListener(
    private val adapter: BleDeviceListAdapter,
    private val position: Int,
    private val device: BluetoothDevice
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.itemClickListener?.onItemClick(position, device)
    }

}
