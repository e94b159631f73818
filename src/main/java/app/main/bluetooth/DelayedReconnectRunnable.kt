/*
 * Reconnects the BluetoothLeService to the address stored under "device_address" when its
 * connectionState is not 2. An empty stored address skips the attempt. Unlike ReconnectRunnable,
 * any exception from connect is logged through XLog rather than thrown.
 */
package app.main.bluetooth

import android.text.TextUtils
import android.util.Log
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ble.BluetoothLeService
import com.dorritro.btmobile.lib.utils.SPUtils

/**
 * GATT回调中触发的自动重连, 未保存设备地址时不重连.
 */
class DelayedReconnectRunnable(private val service: BluetoothLeService) : Runnable {
    override fun run() {
        if (service.connectionState != 2) {
            Log.i(BluetoothLeService.TAG, "\u81ea\u52a8\u91cd\u8fde")
            if (!TextUtils.isEmpty(
                    SPUtils.get(
                        BaseApplication.getInstance()!!.applicationContext,
                        "device_address",
                        ""
                    ) as String
                )
            ) {
                try {
                    // The address is read from SPUtils a second time here instead of reusing the
                    // value checked above.
                    service.connect(
                        SPUtils.get(
                            BaseApplication.getInstance()!!.applicationContext,
                            "device_address",
                            ""
                        ) as String
                    )
                } catch (e: Exception) {
                    XLog.d("自动重连 异常:${e.message}")
                }
            }
        }

    }
}
