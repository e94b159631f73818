/*
 * Lets the user skip the first ad screen by cancelling the count-down animator and opening
 * AD2Activity.
 */
package app.main

import android.content.Intent
import android.view.View
import com.dorritro.btmobile.AD2Activity
import com.dorritro.btmobile.ADActivity
import com.dorritro.btmobile.R
import com.dorritro.btmobile.ui.widget.CountDownView

class AdSkipClickListener(val activity: ADActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(activity) {
            with(findViewById<CountDownView>(R.id.ad_count_skip)) {
                animator.cancel()
            }
            // The skipped flag makes repeated taps open AD2Activity only once, while the animator
            // is cancelled on every tap.
            if (!skipped) {
                startActivity(Intent(this, AD2Activity::class.java))
                finish()
                skipped = true
            }
        }
    }
}
