/*
 * Finishes the register activity on click, the same action as RegisterBackClickListener.
 */
package app.user.listener

import android.view.View
import com.dorritro.module.user.ui.RegisterActivity

class RegisterFinishClickListener(private val activity: RegisterActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
