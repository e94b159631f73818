/*
 * Handles the login result. A null bean is ignored. Otherwise the progress HUD is dismissed, code
 * 2000 navigates to "/app/main", and any other code is shown as its raw number through
 * showResultToast.
 */
package app.user.listener

import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.lms.sdk.bean.LoginBean
import com.dorritro.lms.sdk.listener.ILoginCallback
import com.dorritro.module.user.ui.LoginActivity

class LoginCallback(private val activity: LoginActivity) : ILoginCallback {
      override fun callback(bean: LoginBean?) {
        if(bean!=null){
            try {
                activity.dismissProgressHud()
                val code=bean.code

                if (code == 2000) {
                    activity.dismissProgressHud()
                    ARouter.getInstance().build("/app/main").navigation(activity)
                } else {
                    activity.showResultToast("${code}")
                }

            }catch (e:Exception){
                // Any exception in this branch only dismisses the HUD; no toast or navigation
                // follows.
                activity.dismissProgressHud()
            }
        }
      }}
