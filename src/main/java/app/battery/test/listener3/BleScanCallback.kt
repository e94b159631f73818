/*
 * LE scan callback that acts only when the device name starts with nameFilter or BluetoothType
 * reports the device supported. It then stops the refresh spinner, adds the device with its rssi
 * to BleListActivity's list and records lastRssi.
 */
package app.battery.test.listener3

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorritro.btmobile.lib.bluetooth.BluetoothType
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.BleListActivity

class BleScanCallback(private val activity: BleListActivity) : BluetoothAdapter.LeScanCallback {
    override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?): Unit = activity.run {
        // A null device fails the name test and then throws at device!!.
        if ((device?.name != null && device.name.startsWith(nameFilter)) || BluetoothType.isSupportedDevice(device!!)) {
            if (findViewById<SwipeRefreshLayout>(R.id.ble_refresh).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.ble_refresh).isRefreshing = false
            }
            deviceAdapter!!.addDevice(device, rssi)
            lastRssi = rssi
        }
    }
}
