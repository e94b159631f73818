/*
 * Handles the reset-password submit tap. Dropped taps end early, and a missing network ends early
 * with a tip dialog. Then the new and confirm password fields are checked one at a time, and each
 * failure shows a single toast. When every check passes, it shows a sending hud and calls LMS
 * forgetPass with the activity's email and salt plus the new password. RestPasswordCallback
 * handles the reply.
 */
package app.user.listener

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.util.ButtonDelayUtil
import com.dorritro.module.user.ui.RestPasswordActivity
import com.dorritro.module.user.ui.RestPasswordTipDialogListener
import com.blankj.utilcode.util.NetworkUtils

class RestPasswordClickListener(private val activity: RestPasswordActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!ButtonDelayUtil.isFastClick()) {
            return
        }
        KeyboardUtils.hideSoftInput(activity)
        if (!NetworkUtils.isConnected()) {
            //无网络
            val builder = TipDialog.Builder(activity)
            builder.setTitle(R.string.user_dialog_oops)
            builder.setMessage(activity.getString(R.string.network_tip))
            builder.setConfirmButton(activity.getString(R.string.user_confirm), RestPasswordTipDialogListener())
            builder.create().show()
            return
        }
        // The order is: new password empty, confirm empty, new password format, then equality. So
        // a badly formatted new password is reported before a mismatch. Registration does the
        // reverse and checks the match first.
        if (TextUtils.isEmpty(activity.findViewById<EditText>(R.id.rest_new_pass_edit).text)) {
            ToastTools.showToast(activity, activity.getString(R.string.login_input_new_password).toString())
            return
        }
        if (TextUtils.isEmpty(activity.findViewById<EditText>(R.id.rest_confirm_pass_edit).text)) {
            ToastTools.showToast(activity, activity.getString(R.string.login_confirm_pass_is_empty).toString())
            return
        }
        if (!StringUtils.isRegisterPassword(activity.findViewById<EditText>(R.id.rest_new_pass_edit).text.toString())) {
            ToastTools.showToast(activity, activity.getString(R.string.login_password_error_tip).toString())
            return
        }
        if (activity.findViewById<EditText>(R.id.rest_new_pass_edit).text.toString() != activity.findViewById<EditText>(R.id.rest_confirm_pass_edit).text.toString()) {
            ToastTools.showToast(activity, activity.getString(R.string.login_inconsistent_password).toString())
            return
        }
        activity.showProgressHud(activity.getString(R.string.login_sending))
        // The new password is read from the view again here rather than reused. The email and salt
        // come from the activity and are not checked.
        LMS.getInstance().forgetPass(activity.email, activity.salt, activity.findViewById<EditText>(R.id.rest_new_pass_edit).text.toString(), RestPasswordCallback(activity))
    }
}
