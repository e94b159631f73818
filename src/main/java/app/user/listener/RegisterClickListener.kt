/*
 * Handles a tap on the registration submit control. Repeated taps are dropped and the keyboard is
 * hidden. With no network it shows a tip dialog and stops. Otherwise it checks the password fields
 * and calls LMS register with the account, password and code. The result goes to a
 * RegisterCallback built on the same activity.
 */
package app.user.listener

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.btmobile.ui.widget.LoginContentEditView
import com.dorritro.btmobile.ui.widget.LoginEmailEditView
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.util.ButtonDelayUtil
import com.dorritro.module.user.ui.RegisterActivity
import com.dorritro.module.user.ui.RegisterSubmitTipDialogListener
import com.blankj.utilcode.util.NetworkUtils

class RegisterClickListener(private val activity: RegisterActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any tap for which ButtonDelayUtil.isFastClick returns false is dropped, so nothing below
        // runs for it.
        if (!ButtonDelayUtil.isFastClick()) {
            return
        }
        KeyboardUtils.hideSoftInput(activity)
        if (!NetworkUtils.isConnected()) {
            //无网络
            val builder = TipDialog.Builder(activity)
            builder.setTitle(R.string.user_dialog_oops)
            builder.setMessage(activity.getString(R.string.network_tip))
            builder.setConfirmButton(activity.getString(R.string.user_confirm), RegisterSubmitTipDialogListener())
            builder.create().show()
            return
        }
        // Password and confirm are taken as the views' raw text. The code is turned into a string
        // and gets no check, so an empty code still reaches register.
        val password = activity.findViewById<LoginContentEditView>(R.id.register_pass_edit).text
        val confirm = activity.findViewById<LoginContentEditView>(R.id.register_confirm_pass_edit).text
        val code = activity.findViewById<EditText>(R.id.forget_code_edit_register).text.toString()
        // The checks run in order: empty, then mismatch, then format. Each failure shows one toast
        // and returns. For example, 'abc' against 'abd' reports the mismatch and never reaches the
        // format check.
        if (TextUtils.isEmpty(password)) {
            ToastTools.showToast(activity, activity.getString(R.string.login_register_password_empty).toString())
            return
        } else if (!TextUtils.equals(password, confirm)) {
            ToastTools.showToast(activity, activity.getString(com.dorritro.btmobile.ui.R.string.ui_password_inconsistent).toString())
            return
        } else if (!StringUtils.isRegisterPassword(password)) { //密码格式判断
            ToastTools.showToast(activity, activity.getString(R.string.login_password_error_tip).toString())
            return
        }
        // The hud is shown just before the request goes out. Nothing in this listener dismisses
        // it.
        activity.showProgressHud(activity.getString(R.string.login_wait))
        LMS.getInstance().register(activity.findViewById<LoginEmailEditView>(R.id.register_account_edit).text,
            activity.findViewById<LoginContentEditView>(R.id.register_pass_edit).text, code, RegisterCallback(activity))
    }
}
