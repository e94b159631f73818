/*
 * Records the last-step choice: it saves the index under battery_select3, shows the text on the
 * step three button and updates the step images. No later step needs resetting.
 */
package app.battery.test.listener2

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.batterytest.test.BatteryTestDemoChooseActivity

class ChooseStep3Listener(val activity: BatteryTestDemoChooseActivity) : MaterialDialog.ListCallbackSingleChoice {

    override fun onSelection(dialog: MaterialDialog?, view: View?, which: Int, text: CharSequence): Boolean {
        SPUtils.put(activity, "battery_select3", which)
        activity.findViewById<TextView>(R.id.choose_step3_btn).text = text
        activity.selectStep3 = which
        activity.updateStepImages(3)
        // True accepts the selection in the dialog.
        return true
    }

}
