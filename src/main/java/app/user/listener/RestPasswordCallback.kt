/*
 * Receives the reset-password reply. The hud is dismissed first in every case. Code 2000 sets
 * result 200 and closes the screen, and any other code becomes a toast through
 * StringUtils.getResString.
 */
package app.user.listener

import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.ui.RestPasswordActivity

class RestPasswordCallback(private val activity: RestPasswordActivity) : ICommonCallback {
    override fun callback(bean: CommonBean?) {
        activity.dismissProgressHud()
        // A null bean only dismisses the hud and shows no message.
        if (bean != null) {
            val code = bean.code
            if (code == 2000) {
                activity.setResult(200)
                activity.finish()
            } else {
                ToastTools.showToast(activity, StringUtils.getResString(BaseApplication.getInstance(), code.toString() + "").toString())
            }
        }
    }

}
