/*
 * Stores each voltage reading on the charging activity and acts on it: with connection type 3, a
 * reading under 8.0 cancels the reading job and asks for confirmation. Otherwise the open voltage
 * tip dialog is refreshed until the reading reaches 12.5, when the dialog closes and the charging
 * test starts.
 */
package app.battery.charging.listener

import android.util.Log
import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.dialog.TipVolDialog
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.chargingtest.ChargingTestChooseActivity
import com.dorritro.module.battery.module.chargingtest.UpdateVolTipListener

class ChargingVoltageObserver(val activity: ChargingTestChooseActivity) : Observer<Any> {

    override fun onChanged(t: Any) {
        // The emitted value must be a Float; any other type throws ClassCastException.
        val volF = t as Float

        activity.volNow = volF
        if (BaseApplication.getInstance().bluetoothType == 3 && activity.volNow < 8.0f) {
            Log.w("123", "低于8V直接停止")

            //直接停止测试
            activity.viewModel.readVolJob?.apply{
                // The job reference is cleared only when the job was still running.
                if(isActive){
                    cancel()
                    activity.viewModel.readVolJob = null
                }
            }

            activity.volTipDialog?.apply {
                if (isShowing) {
                    this.dismiss()
                    activity.volTipDialog = null
                }
            }

            //弹出确认窗
            val builder = TipVolDialog.Builder(activity)
            builder.title = builder.context!!.getString(R.string.tip_voltage_very_low2)
            builder.confirmText = activity.getString(R.string.app_confirm)
            builder.confirmListener = UpdateVolTipListener(activity)
            builder.create().show()
        } else {
            //更新弹窗
            activity.volTipDialog?.apply {
                if (isShowing) {
                    // For example, 11.8 rewrites the tip with the new value, while 12.6 dismisses
                    // it and starts the test once, since the dialog reference is then null.
                    if (activity.volNow < 12.5f) {
                        messageText.text = activity.getString(R.string.charging_step1_middle_tip, activity.volNow)
                    } else {
                        dismiss()
                        activity.volTipDialog = null
                        activity.startChargingTest()
                    }
                }
            }
        }
    }
}
