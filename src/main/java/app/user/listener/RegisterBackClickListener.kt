/*
 * Finishes the register activity when clicked; RegisterNextClickListener attaches it to the
 * password page's back image.
 */
package app.user.listener

import android.view.View
import com.dorritro.module.user.ui.RegisterActivity

class RegisterBackClickListener(private val activity: RegisterActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
