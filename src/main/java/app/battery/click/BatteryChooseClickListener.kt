/*
 * Guards the battery test entry: it reads the shared Bluetooth state on BaseApplication and either
 * shows a toast explaining why testing can't start or routes to /battery/choose, with the
 * fragment's activity as the navigation context.
 */
package app.battery.click

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.module.battery.R
import com.dorritro.module.battery.fragment.BatteryFragment

class BatteryChooseClickListener(val fragment: BatteryFragment): View.OnClickListener {

    override fun onClick(v: View?) {
        // Order matters here: when bluetoothType is 3 and the link is idle, the reset tip is shown
        // even if the connected flag is also false.
        if (BaseApplication.getInstance().bluetoothType == 3
                    && BaseApplication.getInstance().isBluetoothIdle
        ) {
            ToastUtils.showShort(fragment.getString(R.string.blue_reset_tip))
        } else if (!BaseApplication.getInstance().isBluetoothConnected) {
            ToastUtils.showShort(R.string.battery_connect_first_tip)
        } else {
            ARouter.getInstance().build("/battery/choose")
                .navigation(fragment.activity)
        }
    }
}
