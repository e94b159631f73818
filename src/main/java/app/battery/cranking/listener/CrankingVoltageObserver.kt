/*
 * Gates the start of the cranking test on a voltage reading. When bluetoothType is 3, a reading
 * below 8 hides the HUD and shows a low-voltage tip whose confirm button uses
 * FinishActivityListener. Any other type, or a reading of 8 or more, calls viewModel.startTest at
 * once.
 */
package app.battery.cranking.listener

import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.crankingtest.CrankingTestChooseActivity
import com.dorritro.module.battery.module.crankingtest.FinishActivityListener

class CrankingVoltageObserver(
    private val activity: CrankingTestChooseActivity
) : Observer<Float> {
    override fun onChanged(voltage: Float): Unit = activity.run {
        if (BaseApplication.getInstance().bluetoothType == 3) {
            // A reading of exactly 8f passes this check and starts the test.
            if (voltage < 8f) {
                dismissProgressHud()
                TipDialog.Builder(this)
                    .setMessage(R.string.tip_voltage_very_low2)
                    .setConfirmButton(
                        getString(R.string.app_confirm),
                        FinishActivityListener(this)
                    ).create().show()
            } else {
                viewModel.startTest()
            }
        } else {
            viewModel.startTest()
        }
    }
}
