/*
 * Hides the progress indicator, then shows a BatteryTestTip message in a dialog that cannot be
 * cancelled, so it closes through the yes button, which is handled by TipConfirmListener.
 */
package app.battery.test.listener

import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.battery.bean.BatteryTestTip
import com.dorritro.module.battery.module.batterytest.BatteryTestChooseActivity
import com.dorritro.module.battery.module.batterytest.TipConfirmListener

class TipObserver(val activity: BatteryTestChooseActivity): Observer<Any> {

    override fun onChanged(t: Any?) {
        // The cast is unchecked, so a null or any other type throws here.
        val tip = t as BatteryTestTip
        activity.dismissProgressHud()
        val dialog = TipDialog.Builder(activity)
        dialog.cancelable = false
        dialog.setMessage(tip.msg)
        dialog.setConfirmButton(activity.getString(com.dorritro.module.battery.R.string.app_yes), TipConfirmListener(activity))
        dialog.create().show()
    }
}
