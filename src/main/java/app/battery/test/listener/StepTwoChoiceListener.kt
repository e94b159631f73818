/*
 * Handles the step-two pick: the index is saved under battery_select2 and stored on the activity,
 * step three is reset to -1 and its placeholder label, and activity.dataList is rebuilt from the
 * chosen item's text.
 */
package app.battery.test.listener

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.ui.widget.picker.data.OptionsWindowHelper
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.batterytest.BatteryTestChooseActivity

class StepTwoChoiceListener(val activity: BatteryTestChooseActivity): MaterialDialog.ListCallbackSingleChoice {

    override fun onSelection(dialog: MaterialDialog, itemView: View?, position: Int, text: CharSequence): Boolean {
        SPUtils.put(activity, "battery_select2", position)
        activity.findViewById<TextView>(R.id.choose_step2_btn).text = text
        activity.findViewById<TextView>(R.id.choose_step3_btn).text = activity.getString(com.dorritro.module.battery.R.string.battery_select)

        activity.selectStep2 = position
        activity.selectStep3 = -1
        activity.updateStepViews(2)

        // The list is looked up by the item's label text, not by its position.
        val list = OptionsWindowHelper.getListData(text.toString())
        activity.dataList = list
        return true
    }
}
