/*
 * Pull-to-refresh handler for the classic Bluetooth list. When connected, it stops the spinner and
 * shows only the application's connected device, wrapped in a SearchResult. Otherwise it starts
 * discovery and clears the list so discovery results can refill it.
 */
package app.battery.test.listener3

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.classic.bean.SearchResult
import com.dorritro.module.battery.module.test.ClassicBluetoothListActivity

class ClassicBluetoothRefreshListener(
    private val activity: ClassicBluetoothListActivity
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh(): Unit = activity.run {
        if (BaseApplication.getInstance().isBluetoothConnected) {
            stopRefresh()
            listAdapter.clearResults()
            val bluetoothDevice = BaseApplication.getInstance().bluetoothDevice
            bluetoothDevice?.let {
                val searchResult = SearchResult(it)
                listAdapter.addResult(searchResult, true)
            }
        } else {
            //开始扫描
            bluetoothService.startDiscovery()
            listAdapter.clearResults()
        }
    }
}
