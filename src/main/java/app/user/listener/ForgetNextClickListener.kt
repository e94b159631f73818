/*
 * Checks the forget screen's code and email fields. When both pass, it stops the resend countdown,
 * resets the send button and code field, and routes to "/user/rest/pass" with the email and code
 * as extras. Each failed check shows one toast and returns, so the first failing field decides the
 * message.
 */
package app.user.listener

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.module.user.R
import com.dorritro.module.user.ui.ForgetActivity
import android.text.TextUtils
import com.blankj.utilcode.util.RegexUtils
import app.util.showForgetToast

class ForgetNextClickListener(private val activity: ForgetActivity) : View.OnClickListener {
    override fun onClick(v: View) {

        // Code is checked before email, so with both fields empty only the code-empty toast
        // appears.
        val code = activity.findViewById<EditText>(R.id.forget_code_edit).text.toString().trim()
        if (TextUtils.isEmpty(code)) {
            showForgetToast(activity, activity.getString(R.string.login_forget_code_empty))
            return
        }

        val email = activity.findViewById<EditText>(R.id.forget_email_edit).text.toString().trim()
        if (TextUtils.isEmpty(email)) {
            showForgetToast(activity, activity.getString(R.string.login_forget_email_empty))
            return
        }
        if (!RegexUtils.isEmail(email)) {
            showForgetToast(activity, activity.getString(R.string.login_forget_email_error))
            return
        }

        // Disposing the activity's countdown stops later ticks from overwriting the button text
        // set just below.
        activity.countdownDisposable.dispose()
        activity.findViewById<Button>(R.id.forget_send_btn).setText(activity.getString(R.string.login_))
        activity.findViewById<Button>(R.id.forget_send_btn).setEnabled(true)
        activity.findViewById<EditText>(R.id.forget_code_edit).setText("")
        val postcard = ARouter.getInstance().build("/user/rest/pass")
        val extras = postcard.extras
        extras.putString("email", email)
        // The verification code is passed under the key "salt", not "code".
        extras.putString("salt", code)
        postcard.navigation(activity,100)
    }
}
