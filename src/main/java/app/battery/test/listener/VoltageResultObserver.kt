/*
 * Sorts a measured voltage into bands when bluetoothType is 3, then either warns through a dialog
 * or, for a normal reading, starts the test. Each warning branch hides the progress indicator and
 * hands the next step to a listener built with the activity; only the low band offers a cancel
 * button. The normal band shows the progress indicator with Testing... and calls submitSelection.
 * With any other bluetoothType the value is ignored.
 */
package app.battery.test.listener

import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.battery.module.batterytest.BatteryTestChooseActivity
import com.dorritro.module.battery.module.batterytest.VoltageHighConfirmListener
import com.dorritro.module.battery.module.batterytest.VoltageLittleHighConfirmListener
import com.dorritro.module.battery.module.batterytest.VoltageLowCancelListener
import com.dorritro.module.battery.module.batterytest.VoltageLowConfirmListener
import com.dorritro.module.battery.module.batterytest.VoltageVeryLowConfirmListener

class VoltageResultObserver(val activity: BatteryTestChooseActivity): Observer<Any> {

    override fun onChanged(voltage: Any?) {
        // A null or non-Float value makes this cast throw.
        val floatValue = voltage as Float
        if (BaseApplication.getInstance().bluetoothType == 3) {
            // Bands are checked top down, so each test assumes the earlier ones failed: 7.9 is
            // very low, 8.0 up to just under 12.0 is low, 13.3 through 15.0 inclusive is a little
            // high, and anything above 15.0 is high.
            if (floatValue < 8.0f) {
                activity.dismissProgressHud()
                val dialog = TipDialog.Builder(activity)
                dialog.setMessage(com.dorritro.module.battery.R.string.tip_voltage_very_low2)
                dialog.setConfirmButton(activity.getString(com.dorritro.module.battery.R.string.app_confirm), VoltageVeryLowConfirmListener(activity))
                dialog.create().show()
            } else if (floatValue < 12.0f) {
                activity.dismissProgressHud()
                val dialog = TipDialog.Builder(activity)
                dialog.setMessage(com.dorritro.module.battery.R.string.tip_voltage_low)
                dialog.setConfirmButton(activity.getString(com.dorritro.module.battery.R.string.app_confirm), VoltageLowConfirmListener(activity))
                dialog.setCancelButton(activity.getString(com.dorritro.module.battery.R.string.app_cancel), VoltageLowCancelListener(activity))
                dialog.create().show()
            } else if (floatValue >= 13.3f && floatValue <= 15.0f) {
                activity.dismissProgressHud()
                val dialog = TipDialog.Builder(activity)
                dialog.setMessage(com.dorritro.module.battery.R.string.tip_voltage_little_high)
                dialog.setConfirmButton(activity.getString(com.dorritro.module.battery.R.string.app_confirm), VoltageLittleHighConfirmListener(activity))
                dialog.create().show()
            } else if (floatValue > 15.0f) {
                activity.dismissProgressHud()
                val dialog = TipDialog.Builder(activity)
                dialog.setMessage(com.dorritro.module.battery.R.string.tip_voltage_high)
                dialog.setConfirmButton(activity.getString(com.dorritro.module.battery.R.string.app_confirm), VoltageHighConfirmListener(activity))
                dialog.create().show()
            } else {
                activity.showProgressHud("Testing...")
                activity.submitSelection()
            }
        }
    }
}
