/*
 * Handles the step-one pick in the battery test chooser: the index is saved to preferences under
 * battery_select1, shown on the step-one button and recorded on the activity, while steps two and
 * three are reset.
 */
package app.battery.test.listener

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.batterytest.BatteryTestChooseActivity

class StepOneChoiceListener(val activity: BatteryTestChooseActivity): MaterialDialog.ListCallbackSingleChoice {

    override fun onSelection(dialog: MaterialDialog, itemView: View?, position: Int, text: CharSequence): Boolean {
        SPUtils.put(activity, "battery_select1", position)
        activity.findViewById<TextView>(R.id.choose_step1_btn).text = text
        activity.findViewById<TextView>(R.id.choose_step2_btn).text = activity.getString(R.string.battery_select)
        activity.findViewById<TextView>(R.id.choose_step3_btn).text = activity.getString(R.string.battery_select)
        activity.selectStep1 = position
        // Steps two and three fall back to -1 and the placeholder label, so a new step-one choice
        // never keeps earlier picks for the later steps.
        activity.selectStep2 = -1
        activity.selectStep3 = -1
        activity.updateStepViews(1)
        return true
    }
}
