/*
 * Requests a verification code for the forget-password flow. After hiding the keyboard, it checks
 * the network, then checks that the email is non-empty and well-formed. It then shows a sending
 * HUD and calls LMS.getInstance().sendVerifyCode with "4" as the second argument, leaving the
 * reply to ForgetSendCallback. Every failed check returns before the HUD appears, so those paths
 * have no HUD to dismiss.
 */
package app.user.listener

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.ForgetActivity
import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.RegexUtils
import app.util.showForgetToast
import com.dorritro.module.user.ui.ForgetSendCallback
import com.dorritro.module.user.ui.ForgetTipDialogListener

class ForgetSendCodeClickListener(private val activity: ForgetActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        KeyboardUtils.hideSoftInput(activity)

        // When offline, a TipDialog is shown instead of a toast, and the email field is never
        // read.
        if (!NetworkUtils.isConnected()) {
            TipDialog.Builder(activity)
                .setTitle(activity.getString(R.string.user_dialog_oops))
                .setMessage(activity.getString(R.string.network_tip))
                .setConfirmButton(
                    activity.getString(R.string.user_confirm),
                    ForgetTipDialogListener()
                ).create().show()
            return
        }
        // The trimmed email is what gets validated and sent, so surrounding spaces never reach
        // sendVerifyCode.
        val email = activity.findViewById<EditText>(R.id.forget_email_edit).text.toString().trim()
        if (TextUtils.isEmpty(email)) {
            showForgetToast(activity, activity.getString(R.string.login_forget_email_empty))
            return
        }
        if (!RegexUtils.isEmail(email)) {
            showForgetToast(activity, activity.getString(R.string.login_forget_email_error))
            return
        }
        activity.showProgressHud(activity.getString(R.string.login_sending))
        //send
        LMS.getInstance().sendVerifyCode(
            email,
            "4",
            ForgetSendCallback(activity)
        )
    }
}
