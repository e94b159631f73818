/*
 * Records the second-step choice: it saves the index under battery_select2, shows the chosen text,
 * resets step three to the placeholder and -1, and replaces the activity's datas with the list
 * OptionsWindowHelper builds from the chosen text.
 */
package app.battery.test.listener2

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.ui.widget.picker.data.OptionsWindowHelper
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.batterytest.test.BatteryTestDemoChooseActivity

class ChooseStep2Listener(val activity: BatteryTestDemoChooseActivity) : MaterialDialog.ListCallbackSingleChoice {

    override fun onSelection(dialog: MaterialDialog?, view: View?, which: Int, text: CharSequence): Boolean {
        SPUtils.put(activity, "battery_select2", which)
        activity.findViewById<TextView>(R.id.choose_step2_btn).text = text
        activity.findViewById<TextView>(R.id.choose_step3_btn).text = activity.getString(R.string.battery_select)
        activity.selectStep2 = which
        activity.selectStep3 = -1
        activity.updateStepImages(2)

        // The list is looked up by the item's displayed text, not by its index.
        val dataStrings = OptionsWindowHelper.getListData(text.toString())
        activity.datas = dataStrings

        return true
    }

}
