/*
 * Handles pull-to-refresh on BleListActivity and does nothing while a scan runs. With a Bluetooth
 * connection, it stops the spinner and rebuilds the list with only the application's connected
 * device. Without one, it starts a scan and empties the list so scan callbacks can refill it.
 */
package app.battery.test.listener3

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.BleListActivity

class BleListRefreshListener(private val activity: BleListActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh(): Unit = activity.run {
        if (!scanning) {
            if (BaseApplication.getInstance().isBluetoothConnected) {
                if (findViewById<SwipeRefreshLayout>(R.id.ble_refresh).isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.ble_refresh).isRefreshing = false
                }
                deviceAdapter!!.clearDevices()
                val lastDevice = BaseApplication.getInstance().bluetoothDevice
                lastDevice?.let {
                    // 0 goes in the rssi slot because this device comes from the connection, not
                    // from a scan.
                    deviceAdapter!!.addDevice(lastDevice, 0)
                }
            } else {
                this.startScan()
                deviceAdapter!!.clearDevices()
            }
        }
    }
}
