/*
 * As an Rx error consumer, it ignores the throwable and restores the register screen's
 * forget_send_btn to its login_ text and enabled state.
 */
package app.user.listener

import android.widget.Button
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.RegisterActivity
import io.reactivex.functions.Consumer

class RegisterErrorConsumer(private val activity: RegisterActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        activity.findViewById<Button>(R.id.forget_send_btn).setText(activity.getString(R.string.login_))
        activity.findViewById<Button>(R.id.forget_send_btn).setEnabled(true)
    }
}
