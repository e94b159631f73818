/*
 * Starts sharing the drawing from the result screen only for a logged-in LMS user; otherwise the
 * activity shows its login tip and nothing is launched.
 */
package app.battery.test.listener

import android.view.View
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.battery.module.batterytest.BatteryTestResultActivity
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope

class ShareDrawingClickListener(val activity: BatteryTestResultActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!LMS.getInstance().isLogin()) {
            activity.showLoginRequiredTip()
            return
        }
        GlobalScope.launch { BatteryTestResultActivity.ShareDrawingCoroutine(activity, this).start() }
    }
}
