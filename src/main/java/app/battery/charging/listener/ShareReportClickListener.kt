package app.battery.charging.listener

import android.view.View
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.battery.module.chargingtest.ChargingTestResultActivity

class ShareReportClickListener(val activity: ChargingTestResultActivity) : View.OnClickListener {

    /**
     * Sharing requires login. Without it the user sees a login tip and nothing is launched.
     */
    override fun onClick(v: View?) {
        //没登录
        if (!LMS.getInstance().isLogin) {
            activity.showLoginRequiredTip()
            return
        }
        // Launches the share drawing coroutine in the global scope
        activity.shareDrawing()
    }
}
