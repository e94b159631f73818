/*
 * On tap, shows the registration-success toast, routes to the /user/login path through ARouter and
 * finishes this result screen.
 */
package app.user.listener

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.RegisterResultActivity

class RegisterResultClickListener(private val activity: RegisterResultActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        ToastTools.showToast(activity, activity.getString(R.string.login_register_tip_success).toString())
        ARouter.getInstance().build("/user/login").navigation(activity)
        activity.finish()
    }
}
