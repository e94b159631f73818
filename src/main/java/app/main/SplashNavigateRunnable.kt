package app.main

import android.content.Intent
import com.blankj.utilcode.util.AppUtils
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.ADActivity
import com.dorritro.btmobile.ClauseActivity
import com.dorritro.btmobile.SplashActivity

/**
 * 按已同意的条款版本打开条款页或广告页.
 */
class SplashNavigateRunnable(private val activity: SplashActivity) : Runnable {
    override fun run() {
        // The stored clause_code defaults to 0, so with nothing stored ClauseActivity opens
        // whenever AppUtils.getAppVersionCode() returns more than 0.
        if ((SPUtils.get(activity, "clause_code", 0) as Int) < AppUtils.getAppVersionCode()) {
            activity.startActivity(Intent(activity, ClauseActivity::class.java))
        } else {
            activity.startActivity(Intent(activity, ADActivity::class.java))
        }
        // Both branches finish the splash, so it is not left in the back stack.
        activity.finish()
    }
}
