/*
 * Routes a tap on a BLE device row to the adapter's item listener. The callback depends on the
 * app-wide Bluetooth connection state at tap time: when connected it calls onItemLongClick,
 * otherwise it calls onEditClick.
 */
package battery.test.listeners.adapter

import android.bluetooth.BluetoothDevice
import android.view.View
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.module.battery.module.test.adapter.BleDeviceListAdapter

class BleDeviceConnectClickListener(
    private val adapter: BleDeviceListAdapter,
    private val device: BluetoothDevice,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // If no listener is set, the tap does nothing.
        adapter.itemClickListener?.apply {
            if (BaseApplication.getInstance().isBluetoothConnected)
                onItemLongClick(device)
            else
                onEditClick(position, device)
        }
    }

}
