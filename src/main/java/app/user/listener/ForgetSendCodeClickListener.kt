package app.user.listener

import android.view.View
import android.widget.EditText
import androidx.transition.ViewGroupUtilsApi14
import com.blankj.utilcode.util.KeyboardUtils
import com.luck.picture.lib.utils.DoubleUtils
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.ForgetActivity

class ForgetSendCodeClickListener(private val activity: ForgetActivity) :
    View.OnClickListener {
    /**
     * Runs the network check, then the email checks, and requests a code only when all pass.
     */
    override fun onClick(v: View) {
        KeyboardUtils.a(activity)

        // Because the network is checked first, offline users see this dialog even with an empty
        // email field.
        if (!DoubleUtils.K0(activity)) {
            TipDialog.Builder(activity)
                .setTitle(activity.getString(R.string.user_dialog_oops))
                .setMessage(activity.getString(R.string.network_tip))
                .setConfirmButton(
                    activity.getString(R.string.user_confirm),
                    ForgetSendTipDialogListener()
                ).create().show()
            return
        }
        // Trimmed, so surrounding spaces never reach the checks or the request.
        val email = activity.findViewById<EditText>(R.id.forget_email_edit).text.toString().trim()
        if (ViewGroupUtilsApi14.u(email)) {
            showForgetToast(activity, activity.getString(R.string.login_forget_email_empty))
            return
        }
        if (!DoubleUtils.F0(email)) {
            showForgetToast(activity, activity.getString(R.string.login_forget_email_error))
            return
        }
        // Shown only after every local check passes, so a rejected click never leaves it up.
        activity.showProgressHud(activity.getString(R.string.login_sending))
        //send
        LMS.getInstance().sendVerifyCode(
            email,
            "4",
            ForgetSendCallback(activity)
        )
    }
}
