/*
 * Calls connect on the BluetoothLeService with the stored "device_address" whenever its
 * connectionState is not 2. Unlike DelayedReconnectRunnable, it makes no empty-address check and
 * catches no exceptions.
 */
package app.main.bluetooth

import android.util.Log
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ble.BluetoothLeService
import com.dorritro.btmobile.lib.utils.SPUtils

/**
 * 此服务的自动重连.
 */
class ReconnectRunnable(private val service: BluetoothLeService) : Runnable {
    override fun run() {
        if (service.connectionState != 2) {
            Log.i(BluetoothLeService.TAG, "133\u81ea\u52a8\u91cd\u8fde")
            service.connect(
                SPUtils.get(
                    BaseApplication.getInstance()!!.applicationContext,
                    "device_address",
                    ""
                ) as String
            )
        }
    }
}
