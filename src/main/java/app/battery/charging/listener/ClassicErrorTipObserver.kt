/*
 * Turns tip events from the test into changes on the charging activity. Code 4003 shows a
 * non-cancelable tip dialog whose confirm goes to ClassicErrorTipListener, 2001 and 2002 advance
 * the step progress, 4001 only hides the progress indicator, and other codes are ignored.
 */
package app.battery.charging.listener

import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.battery.R
import com.dorritro.module.battery.bean.BatteryTestTip
import com.dorritro.module.battery.module.chargingtest.ChargingTestChooseActivity
import com.dorritro.module.battery.module.chargingtest.ClassicErrorTipListener

class ClassicErrorTipObserver(val activity: ChargingTestChooseActivity) : Observer<Any> {

    override fun onChanged(t: Any) {
        // Values that are not BatteryTestTip throw ClassCastException here.
        val errorTip = t as BatteryTestTip

        when (errorTip.code) {
            4003 -> {
                activity.dismissProgressHud()
                val errorPtRes = R.string.ble_bt_error08
                activity.dismissProgressHud()
                //弹出确认框
                val builder = TipDialog.Builder(activity)
                builder.cancelable = false
                builder.message = builder.context!!.getString(errorPtRes)
                builder.setConfirmButton(activity.getString(R.string.i_known), ClassicErrorTipListener(activity))
                builder.create().show()
            }
            2001 -> {
                activity.dismissProgressHud()
                // Each step code passes its own value to showStepProgress: 100 for 2001 and 200
                // for 2002.
                activity.showStepProgress(100)
            }
            2002 -> {
                activity.dismissProgressHud()
                //进度
                activity.showStepProgress(200)
            }
            4001 -> {
                activity.dismissProgressHud()
            }
            else -> {
            }
        }
    }
}
