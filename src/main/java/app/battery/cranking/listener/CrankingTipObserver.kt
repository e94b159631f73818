/*
 * Turns BatteryTestTip codes from the cranking test into UI on CrankingTestChooseActivity. 2001
 * hides the HUD and sets step progress to 100, 4005 and 4006 show error dialogs, 4001 and 4002
 * show a startup-failure dialog, and 4004 asks the user to confirm the start. Any other code is
 * ignored, because the when has no else branch.
 */
package app.battery.cranking.listener

import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.battery.R
import com.dorritro.module.battery.bean.BatteryTestTip
import com.dorritro.module.battery.module.crankingtest.CrankingTestChooseActivity
import com.dorritro.module.battery.module.crankingtest.PublishFalseListener
import com.dorritro.module.battery.module.crankingtest.PublishTrueListener

class CrankingTipObserver(
    private val activity: CrankingTestChooseActivity
) : Observer<BatteryTestTip> {
    override fun onChanged(tip: BatteryTestTip): Unit = activity.run {
        when (tip.code) {
            2001 ->{
                dismissProgressHud()
                showStepProgress(100)
            }
            4005 ->{
                showErrorDialog(R.string.ble_bt_error09)
            }
            4006 ->{
                showErrorDialog(R.string.ble_bt_error08)
            }
            // ## 弹窗确认启动
            4004 ->{
                dismissProgressHud()
                // The dialog is not cancelable, so it closes only through one of its two buttons:
                // confirm is wired to PublishFalseListener and "no" to PublishTrueListener.
                var builder = TipDialog.Builder(this)
                builder.setCancelable(false)
                builder.setMessage(R.string.cranking_is_start_tip)
                builder.setConfirmButton(
                    getString(R.string.app_confirm),
                    PublishFalseListener(this)
                )
                builder.setCancelButton(
                    getString(R.string.app_no),
                    PublishTrueListener(this)
                )
                builder.create().show()
            }
            // ## 启动失败
            4001,
            4002 ->{
                showErrorDialog(R.string.cranking_startup_failed)
            }
        }
    }
}
