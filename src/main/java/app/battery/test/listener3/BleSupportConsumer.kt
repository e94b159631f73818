/*
 * Consumes the Rx result of a Bluetooth support check for BleListActivity. True shows the scan
 * tip; false shows the not-supported toast and finishes the activity.
 */
package app.battery.test.listener3

import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.BleListActivity
import io.reactivex.functions.Consumer

class BleSupportConsumer(private val activity: BleListActivity) : Consumer<Boolean> {
    override fun accept(support: Boolean): Unit = activity.run {
        if (support) {//蓝牙支持
            showScanTip()
        } else {//蓝牙不支持
            ToastTools.showToast(this, getString(R.string.not_support_ble))
            finish()
        }
    }
}
