/*
 * Reacts to the timing switch on the time screen by storing a value under "push_time" in SPUtils
 * and restyling the switch text. Turning it on stores the current time in milliseconds and shows a
 * tip dialog that cannot be cancelled, whose confirm button uses TimeTipDialogListener. Turning it
 * off stores zero.
 */
package app.user.setting.listener

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.TimeActivity
import com.dorritro.module.user.setting.module.TimeTipDialogListener

class TimingSwitchListener constructor(private val activity: TimeActivity) : CompoundButton.OnCheckedChangeListener {

  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    activity.run {
      if (isChecked) {
        SPUtils.put(BaseApplication.getInstance().applicationContext,"push_time",System.currentTimeMillis())
        activity.findViewById<SwitchCompat>(R.id.setting_time_switch).setSwitchTextAppearance(activity,R.style.ui_SwitchTrue)
        TipDialog.Builder(activity).run {
          setCancelable(false)
          setMessage(activity.getString(R.string.setting_turn_on_the_timing))
          setConfirmButton(activity.getString(R.string.dialog_ok), TimeTipDialogListener())
          create().show()
        }
      } else {
        // Zero is written as 0L so the stored value keeps the same Long type as the timestamp
        // written when the switch is on.
        SPUtils.put(BaseApplication.getInstance().applicationContext,"push_time",0L)
        activity.findViewById<SwitchCompat>(R.id.setting_time_switch).setSwitchTextAppearance(activity,R.style.ui_SwitchFalse)
      }
    }
  }
}
