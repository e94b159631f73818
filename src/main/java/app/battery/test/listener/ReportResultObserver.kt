/*
 * Reacts to a finished test result posted as a ReportEntity. A zero battery_cca is treated as a
 * failed run and shown as an error dialog. A result with battery_test_status 5 under bluetoothType
 * 3 asks the user yes or no in a dialog. Any other result goes straight to the activity's
 * showReport. The dialog listeners receive the activity, and the charging ones also receive the
 * entity, so the decision continues in them.
 */
package app.battery.test.listener

import androidx.lifecycle.Observer
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.db.ReportEntity
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.battery.module.batterytest.BatteryTestChooseActivity
import com.dorritro.module.battery.module.batterytest.BatteryFailedConfirmListener
import com.dorritro.module.battery.module.batterytest.ChargingCancelListener
import com.dorritro.module.battery.module.batterytest.ChargingConfirmListener

class ReportResultObserver(val activity: BatteryTestChooseActivity): Observer<Any> {

    override fun onChanged(result: Any?) {
        // The value is cast without a check, so anything that is not a ReportEntity, null
        // included, throws here.
        val reportEntity = result as ReportEntity
        XLog.d("result: $reportEntity")

        if (reportEntity.battery_cca == 0) {
            // Only this failure branch hides the progress indicator; the other two branches in
            // this method do not call dismissProgressHud.
            activity.dismissProgressHud()
            XLog.d("数值结果为0, 测试过程异常")
            val dialog = TipDialog.Builder(activity)
            dialog.setMessage(com.dorritro.module.battery.R.string.bluetooth_connect_error)
            dialog.setConfirmButton(activity.getString(com.dorritro.module.battery.R.string.app_yes), BatteryFailedConfirmListener(activity))
            dialog.create().show()
        } else {
            if (BaseApplication.getInstance().bluetoothType == 3 && reportEntity.battery_test_status == 5) {
                //需要提示并询问
                val dialog = TipDialog.Builder(activity)
                dialog.setMessage(com.dorritro.module.battery.R.string.tip_voltage_is_charging)
                dialog.setConfirmButton(activity.getString(com.dorritro.module.battery.R.string.app_yes), ChargingConfirmListener(activity, reportEntity))
                dialog.setCancelButton(activity.getString(com.dorritro.module.battery.R.string.app_no), ChargingCancelListener(reportEntity, activity))
                dialog.create().show()
            } else {
                activity.showReport(reportEntity)
            }
        }
    }
}
