/*
 * Closes the forget-password screen by finishing its activity when the back view is clicked.
 */
package app.user.listener

import android.view.View
import com.dorritro.module.user.ui.ForgetActivity

class ForgetBackClickListener(private val activity: ForgetActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
