/*
 * On tap, opens the "/ble/list/activity" route with request code 100 and finishes BleScanActivity
 * right away.
 */
package app.battery.test.listener3

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.module.battery.module.test.BleScanActivity

class BleScanNextClickListener(private val activity: BleScanActivity) : View.OnClickListener {
    override fun onClick(v: View?): Unit = activity.run {
        ARouter.getInstance().build("/ble/list/activity").navigation(this@run, 100)
        finish()
    }
}
