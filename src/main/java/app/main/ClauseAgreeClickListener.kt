package app.main

import android.content.Intent
import android.view.View
import androidx.transition.ViewGroupUtilsApi14
import com.luck.picture.lib.utils.DoubleUtils
import com.dorritro.btmobile.ADActivity
import com.dorritro.btmobile.ClauseActivity

class ClauseAgreeClickListener(val activity: ClauseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(activity) {
            // DoubleUtils.p1 runs with key "clause_code" before ADActivity starts and this screen
            // finishes.
            DoubleUtils.p1(this, "clause_code", ViewGroupUtilsApi14.k())
            startActivity(Intent(this, ADActivity::class.java))
            finish()
        }
    }
}
