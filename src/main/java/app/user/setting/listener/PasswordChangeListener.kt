/*
 * Validates the change-password form. When every check passes, it shows a progress indicator and
 * asks LMS to set the new password with the entered verification code, handing the result to
 * PasswordUpdateCallback. The checks run in a fixed order, and the first one that fails shows its
 * toast and stops the rest. The soft keyboard is hidden before any check runs.
 */
package app.user.setting.listener

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.KeyboardUtils
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.encryption.Encryption
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.PasswordActivity
import com.dorritro.module.user.setting.util.ButtonDelayUtil

class PasswordChangeListener constructor(private val activity: PasswordActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
        if (ButtonDelayUtil.isFastClick()) {
      //  1. 是否为空
      //  2. 原密码是否正确
      //  3. 新密码与确认密码是否相同
      //  4. 新密码与旧密码是否相同
      //  5. 新密码格式是否正确
      //  6. 验证码是否为空
      KeyboardUtils.hideSoftInput(activity)
      activity.run {
        // All four fields are trimmed, so leading or trailing spaces in a password are dropped
        // before comparing or sending.
        val passwordOld = findViewById<EditText>(R.id.password_old_edit).text.trim().toString()
        val passwordNew = findViewById<EditText>(R.id.password_new_password).text.trim().toString()
        val passwordConfirm = findViewById<EditText>(R.id.password_confirm_password).text.trim().toString()
        val code = findViewById<EditText>(R.id.et_code).text.trim().toString()
        if (passwordOld.isEmpty() || passwordNew.isEmpty() || passwordConfirm.isEmpty()) {
          ToastTools.showToast(activity,getString(R.string.ui_fill_in_the_complete).toString())
          return
        }
        // The typed old password must equal the stored login password after it is passed through
        // Encryption.decodeKey.
        if (!TextUtils.equals(passwordOld, Encryption.decodeKey(LMS.getInstance().getLoginPass()))) {
          ToastTools.showToast(activity,getString(R.string.ui_password_is_not_correct).toString())
          return
        }
        if (!TextUtils.equals(passwordNew, passwordConfirm)) {
          ToastTools.showToast(activity,getString(R.string.ui_password_inconsistent).toString())
          return
        }
        // This runs after the match check, so new and confirm are equal here; reusing the old
        // password is rejected.
        if (TextUtils.equals(passwordOld, passwordNew)) {
          ToastTools.showToast(activity,getString(R.string.ui_sanme_as_old_noes).toString())
          return
        }
        if (!StringUtils.isRegisterPassword(passwordNew)) {
          ToastTools.showToast(activity,getString(R.string.login_password_error_tip).toString())
          return
        }
        // The code is checked last, so a bad password format is reported before a missing code.
        if (TextUtils.isEmpty(code)) {
          ToastTools.showToast(activity,getString(R.string.lms_tip_enter_code).toString())
          return
        }
        activity.showProgressHud(getString(R.string.user_update_pass))
        LMS.getInstance().setPassword(passwordNew, code, PasswordUpdateCallback(activity))
      }
    }
  }
}
