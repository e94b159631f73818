/*
 * Guards the cranking test entry: a toast appears when bluetoothType is 3 and idle or when not
 * connected; otherwise the shared isInitialized flag is cleared and /battery/cranking/choose
 * opens.
 */
package app.battery.click

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.module.battery.R
import com.dorritro.module.battery.fragment.CrankingFragment

class CrankingClickListener(private val fragment: CrankingFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Both checks read BaseApplication on each tap, so the outcome follows the Bluetooth state
        // at the moment of the click.
        if (BaseApplication.getInstance().bluetoothType == 3
            && BaseApplication.getInstance().isBluetoothIdle
        ) {
            ToastUtils.showShort(fragment.getString(R.string.blue_reset_tip))
        } else if (!BaseApplication.getInstance().isBluetoothConnected) {
            ToastUtils.showShort(R.string.battery_connect_first_tip)
        } else {
            BaseApplication.getInstance().isInitialized = false
            ARouter.getInstance().build("/battery/cranking/choose")
                .navigation(fragment.activity)
        }
    }
}
