/*
 * Records the first-step choice of the battery test picker. It saves the index under
 * battery_select1, shows the chosen text and resets steps two and three to the placeholder text
 * and -1, so no earlier later-step choice stays after a new first choice.
 */
package app.battery.test.listener2

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.batterytest.test.BatteryTestDemoChooseActivity

class ChooseStep1Listener(val activity: BatteryTestDemoChooseActivity) : MaterialDialog.ListCallbackSingleChoice {

    override fun onSelection(dialog: MaterialDialog?, view: View?, which: Int, text: CharSequence): Boolean {
        SPUtils.put(activity, "battery_select1", which)
        activity.findViewById<TextView>(R.id.choose_step1_btn).text = text
        activity.findViewById<TextView>(R.id.choose_step2_btn).text = activity.getString(R.string.battery_select)
        activity.findViewById<TextView>(R.id.choose_step3_btn).text = activity.getString(R.string.battery_select)
        activity.selectedIndex = which
        activity.selectStep2 = -1
        activity.selectStep3 = -1
        activity.updateStepImages(1)
        // Returning true lets the dialog accept the chosen item.
        return true
    }
}
