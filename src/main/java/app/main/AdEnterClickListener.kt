/*
 * Handles the tap that leaves the second ad screen. It routes to "/app/main" when LMS reports a
 * login, otherwise to "/user/login/guide", and finishes AD2Activity either way.
 */
package app.main

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.AD2Activity
import com.dorritro.lms.sdk.LMS

class AdEnterClickListener(val activity: AD2Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(activity) {
            if (LMS.getInstance().isLogin) {
            ARouter.getInstance().build("/app/main").navigation(this)
        } else {
            ARouter.getInstance().build("/user/login/guide").navigation(this)
        }
        finish() }
    }
}
