/*
 * Handles the register response. When bean.result is true, it parses bean.data as JSON and reads
 * its "code". Code 2000 saves the entered account under "username" through SPUtils, opens
 * "/user/register/result" and finishes the activity. Other codes, and a false result using
 * bean.code, are turned into text by StringUtils.getResString and toasted. A null bean leaves the
 * screen as it is.
 */
package app.user.listener

import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.ui.widget.LoginEmailEditView
import com.dorritro.lms.sdk.bean.RegisterBean
import com.dorritro.lms.sdk.listener.IRegisterCallback
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.RegisterActivity
import org.json.JSONObject
import com.dorritro.btmobile.lib.utils.SPUtils

class RegisterCallback(private val activity: RegisterActivity) : IRegisterCallback {
    override fun callback(bean: RegisterBean?) {
        if (bean != null) {
            if (bean.result) {
                activity.dismissProgressHud()
                val json = bean.data
                val jsonobject = JSONObject(json)
                val code=jsonobject.getInt("code")
                if (code == 2000) {
                    // The username is read back from the account field when the response arrives,
                    // not taken from the server data.
                    val userName: String = activity.findViewById<LoginEmailEditView>(R.id.register_account_edit).text
                    SPUtils.put(
                        BaseApplication.getInstance().applicationContext,
                        "username",
                        userName
                    )
                    ARouter.getInstance().build("/user/register/result").navigation(activity)
                    activity.finish()
                } else {
                    // The HUD was already dismissed above, so both failure paths end with the HUD
                    // gone and a toast shown.
                    val msg = StringUtils.getResString(activity,code)
                    ToastTools.showToast(activity,msg.toString())
                }
            } else {
                activity.dismissProgressHud()
                val msg = StringUtils.getResString(activity,bean.code)
                ToastTools.showToast(activity, msg.toString())
            }
        }
    }
}
