/*
 * Opens the demo test screen on any tap without checking Bluetooth state, after first clearing the
 * shared isInitialized flag on BaseApplication.
 */
package app.battery.click

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.module.battery.fragment.BatteryFragment

class BatteryDemoClickListener(private val fragment: BatteryFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        BaseApplication.getInstance().isInitialized = false
        ARouter.getInstance().build("/battery/test/demo")
            .navigation(fragment.activity)
    }
}
