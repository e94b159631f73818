package app.main

import android.content.Intent
import androidx.transition.ViewGroupUtilsApi14
import com.luck.picture.lib.utils.DoubleUtils
import com.dorritro.btmobile.ADActivity
import com.dorritro.btmobile.ClauseActivity
import com.dorritro.btmobile.SplashActivity

/**
 * 按已同意的条款版本打开条款页或广告页.
 */
class SplashNavigateRunnable(private val activity: SplashActivity) : Runnable {
    override fun run() {
        // The stored clause_code defaults to 0, so with nothing stored ClauseActivity opens
        // whenever ViewGroupUtilsApi14.k() returns more than 0.
        if ((DoubleUtils.Z(activity, "clause_code", 0) as Int) < ViewGroupUtilsApi14.k()) {
            activity.startActivity(Intent(activity, ClauseActivity::class.java))
        } else {
            activity.startActivity(Intent(activity, ADActivity::class.java))
        }
        // Both branches finish the splash, so it is not left in the back stack.
        activity.finish()
    }
}
