/*
 * Guards the system test entry with the same Bluetooth checks as the other entry listeners and,
 * once they pass, opens /battery/system/choose.
 */
package app.battery.click

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.module.battery.R
import com.dorritro.module.battery.fragment.SystemFragment

class SystemClickListener(private val fragment: SystemFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (BaseApplication.getInstance().bluetoothType == 3
            && BaseApplication.getInstance().isBluetoothIdle
        ) {
            ToastUtils.showShort(fragment.getString(R.string.blue_reset_tip))
        } else if (!BaseApplication.getInstance().isBluetoothConnected) {
            ToastUtils.showShort(R.string.battery_connect_first_tip)
        } else {
            // Unlike the charging and cranking listeners, this path sets the shared isInitialized
            // flag to true before navigating.
            BaseApplication.getInstance().isInitialized = true
            ARouter.getInstance().build("/battery/system/choose")
                .navigation(fragment.activity)
        }
    }
}
