/*
 * Handles the step-three pick: the index is saved under battery_select3, shown on its button and
 * stored in selectStep3 before the activity refreshes its step views with 3.
 */
package app.battery.test.listener

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.batterytest.BatteryTestChooseActivity

class StepThreeChoiceListener(val activity: BatteryTestChooseActivity): MaterialDialog.ListCallbackSingleChoice {

    override fun onSelection(dialog: MaterialDialog, itemView: View?, position: Int, text: CharSequence): Boolean {
        SPUtils.put(activity, "battery_select3", position)
        activity.findViewById<TextView>(R.id.choose_step3_btn).text = text
        activity.selectStep3 = position
        activity.updateStepViews(3)
        // Returning true tells the dialog to accept the choice.
        return true
    }
}
