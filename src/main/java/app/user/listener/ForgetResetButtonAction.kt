/*
 * As an Rx Action, it restores the forget screen's send button to its login_ text and enables it;
 * ForgetErrorConsumer does the same when an error arrives.
 */
package app.user.listener

import android.widget.Button
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.ForgetActivity
import io.reactivex.functions.Action

class ForgetResetButtonAction(private val activity: ForgetActivity) : Action {
    override fun run() {
        //recover button
        activity.findViewById<Button>(R.id.forget_send_btn).setText(activity.getString(R.string.login_))
        activity.findViewById<Button>(R.id.forget_send_btn).setEnabled(true)
    }
}
