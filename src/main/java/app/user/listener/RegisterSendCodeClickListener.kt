/*
 * Requests a verification code for registration. If the network is up and the trimmed account
 * field is a non-empty, well-formed email, it shows a sending HUD and calls
 * LMS.getInstance().sendVerifyCode with "1" as the second argument, handing the reply to
 * RegisterSendResponseCallback. A failed check shows a TipDialog or a toast and returns before the
 * HUD appears.
 */
package app.user.listener

import android.view.View
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.btmobile.ui.widget.LoginEmailEditView
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.RegisterActivity
import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.RegexUtils
import app.util.showRegisterToast
import com.dorritro.module.user.ui.RegisterSendResponseCallback
import com.dorritro.module.user.ui.RegisterSendTipDialogListener

class RegisterSendCodeClickListener(private val activity: RegisterActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Unlike the forget flow, the soft keyboard is not hidden before these checks.
        if (!NetworkUtils.isConnected()) {
            TipDialog.Builder(activity)
                .setTitle(activity.getString(R.string.user_dialog_oops))
                .setMessage(activity.getString(R.string.network_tip))
                .setConfirmButton(
                    activity.getString(R.string.user_confirm),
                    RegisterSendTipDialogListener()
                ).create().show()
            return
        }
        // Empty and malformed accounts reuse the forget screen's email messages, not the register
        // account messages used by the next button.
        val email = activity.findViewById<LoginEmailEditView>(R.id.register_account_edit).text.trim().toString()
        if (TextUtils.isEmpty(email)) {
            showRegisterToast(activity, activity.getString(R.string.login_forget_email_empty))
            return
        }
        if (!RegexUtils.isEmail(email)) {
            showRegisterToast(activity, activity.getString(R.string.login_forget_email_error))
            return
        }
        activity.showProgressHud(activity.getString(R.string.login_sending))
        //send
        LMS.getInstance().sendVerifyCode(
            email,
            "1",
            RegisterSendResponseCallback(activity)
        )
    }
}
