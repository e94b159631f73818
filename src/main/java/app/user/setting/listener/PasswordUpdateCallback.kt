/*
 * Handles a password change result by its code. On 2000 it closes all activities, logs out of LMS
 * and opens the login guide. On 401 it shows a logout tip. Any other code shows a toast with the
 * string resource looked up by that code. The progress indicator is dismissed in every branch.
 */
package app.user.setting.listener

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.PasswordActivity
import com.dorritro.module.user.ui.LoginGuideActivity

class PasswordUpdateCallback constructor(private val activity: PasswordActivity) : ICommonCallback {

  override fun callback(bean: CommonBean?) {
        when (bean!!.code) {
      2000 -> {
        activity.dismissProgressHud()
        // Every activity is finished and the LMS session ended before the login guide starts.
        ActivityUtils.finishAllActivities()
        LMS.getInstance().logout()
        activity.run {
          startActivity(Intent(activity, LoginGuideActivity::class.java))
          finish()
        }
      }
      401 -> {
        activity.dismissProgressHud()
        activity.showLogoutTip(activity.getString(R.string.http_code401))
      }
      else -> {
        activity.dismissProgressHud()
        ToastTools.showToast(activity,
          StringUtils.getResString(BaseApplication.getInstance(),bean.code.toString()).toString())
      }
    }
  }
}
