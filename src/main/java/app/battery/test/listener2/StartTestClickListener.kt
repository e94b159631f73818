/*
 * Checks the count and delay fields of the demo screen and, when both are filled and the count is
 * at least 1, routes to the choose screen with both values as int extras.
 */
package app.battery.test.listener2

import android.util.Log
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.batterytest.test.BatteryTestDemoActivity

class StartTestClickListener(val activity: BatteryTestDemoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val countEt: EditText = activity.findViewById(R.id.battery_demo_count_edit)
        val delayEt: EditText = activity.findViewById(R.id.battery_demo_delay_edit)
        val countEditable = countEt.text
        val delayEditable = delayEt.text

        // Blank or whitespace-only fields stop here with a toast before any parsing.
        if (countEditable.trim().isBlank() || delayEditable.trim().isBlank()) {
            ToastUtils.showShort("请填写完整")
            return
        }

        val count = countEditable.trim().toString().toInt()
        val delay = delayEditable.trim().toString().toInt()
        Log.w("123", "count: ${count}, delay: ${delay}")

        // For example, a count of 0 is rejected here, while a count of 3 with a delay of 5
        // continues.
        if (count < 1) {
            ToastUtils.showShort("测试次数不能少于1")
            return
        }

        ARouter.getInstance().build("/battery/test/choose").withInt("count", count).withInt("delay", delay).navigation(activity)
    }
}
