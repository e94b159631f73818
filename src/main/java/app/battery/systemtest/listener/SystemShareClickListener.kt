/*
 * Handles a share tap on SystemTestResultActivity. Without an LMS login it shows the login tip;
 * otherwise it runs shareDrawing in a coroutine on GlobalScope, which is not tied to the
 * activity's lifecycle.
 */
package app.battery.systemtest.listener

import android.view.View
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.battery.module.systemtest.SystemTestResultActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SystemShareClickListener(
    private val activity: SystemTestResultActivity
) : View.OnClickListener {
    override fun onClick(v: View?): Unit = activity.run {
        if (!LMS.getInstance().isLogin) {
            showLoginRequiredTip()
        } else {
            //已登录
            GlobalScope.launch { shareDrawing() }
        }
    }
}
