/*
 * As an Rx error consumer, it ignores the throwable and gives the forget screen's send button back
 * its login_ text and enabled state, the same reset ForgetResetButtonAction performs.
 */
package app.user.listener

import android.widget.Button
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.ForgetActivity
import io.reactivex.functions.Consumer

class ForgetErrorConsumer(private val activity: ForgetActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        activity.findViewById<Button>(R.id.forget_send_btn).setText(activity.getString(R.string.login_))
        activity.findViewById<Button>(R.id.forget_send_btn).setEnabled(true)
    }
}
