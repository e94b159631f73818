/*
 * Records the user's agreement on the clause screen by storing the current app version code, then
 * moves on to ADActivity.
 */
package app.main

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.ADActivity
import com.dorritro.btmobile.ClauseActivity

class ClauseAgreeClickListener(val activity: ClauseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(activity) {
            // SPUtils.put runs with key "clause_code" before ADActivity starts and this screen
            // finishes.
            SPUtils.put(this, "clause_code", AppUtils.getAppVersionCode())
            // Finishing afterwards removes the clause screen from the back stack.
            startActivity(Intent(this, ADActivity::class.java))
            finish()
        }
    }
}
