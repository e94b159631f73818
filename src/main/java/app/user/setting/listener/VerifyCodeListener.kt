/*
 * Requests a verification code for a password change. After the fast-click guard and a network
 * check, it disables the get-code text, restarts the activity's countdown task and asks LMS to
 * send a code to the login name with type "2", reporting to PasswordCodeCallback.
 */
package app.user.setting.listener

import android.view.View
import android.widget.TextView
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.utils.NetworkUtil
import com.dorritro.lms.sdk.weiget.TToast
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.PasswordActivity
import com.dorritro.module.user.setting.module.PasswordCodeCallback
import com.dorritro.module.user.setting.util.ButtonDelayUtil

class VerifyCodeListener constructor(private val activity: PasswordActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
    if (ButtonDelayUtil.isFastClick()) {
      if (!NetworkUtil.isConnected(activity)) {
        TToast.shortToast(activity, R.string.lms_setting_http_error)
        return
      }
      activity.findViewById<TextView>(R.id.tv_get_code).isEnabled = false
      // Removing the task before posting it keeps only one countdown task queued on the handler.
      activity.countdownHandler.removeCallbacks(activity.countdownTask)
      activity.countdownHandler.post(activity.countdownTask)
      LMS.getInstance().sendVerifyCode(
        LMS.getInstance().loginName,
        "2",
        PasswordCodeCallback(activity)
      )
    }
  }
}
