/*
 * Runs the sign-in screen with LoginPresenter as its presenter. The email field is prefilled from
 * the stored "username". One onClick serves the login button, two text links, the Facebook icon
 * and the background, telling them apart by comparing the clicked view with each looked-up view.
 * Login checks the network, then the email and password, before showing a HUD and passing the
 * credentials to LMS with LoginCallback; the links route to the forgot-password and register
 * screens.
 */
package com.dorritro.module.user.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.KeyboardUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.widget.PromptDialog
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.ui.widget.LoginContentEditView
import com.dorritro.btmobile.ui.widget.LoginEmailEditView
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.R
import com.dorritro.module.user.presenter.LoginPresenter
import com.dorritro.module.user.ui.view.ILoginView

import app.user.listener.LoginCallback

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.RegexUtils
import com.dorritro.btmobile.lib.utils.SPUtils

/**
 *
 * 登陆界面
 */
class LoginActivity : BaseActivity<LoginPresenter>(), ILoginView, View.OnClickListener {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_login
    }

    override fun initData() {
        presenter = LoginPresenter(this)
    }

    override fun initViews() {
        // A missing "username" leaves the field empty.
        findViewById<LoginEmailEditView>(R.id.login_email_et).setText(
            SPUtils.get(BaseApplication.instance.applicationContext, "username", "") as String
        )
        findViewById<Button>(R.id.login_login_in).setOnClickListener(this)
        findViewById<TextView>(R.id.login_forgot_sign_up).setOnClickListener(
            this
        )
        findViewById<TextView>(R.id.login_forgot_password).setOnClickListener(
            this
        )
        findViewById<ImageView>(R.id.login_facebook_icon).setOnClickListener(
            this
        )
        findViewById<ScrollView>(R.id.login_lay).setOnClickListener(
            this
        )
    }

    /**
     * Only forwards to the base class; no request code is handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each branch looks its view up again and compares it with the clicked one; only the first
     * match runs.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.login_login_in)) {
            // The keyboard is hidden before any check, so it closes even when validation stops the
            // login.
            KeyboardUtils.hideSoftInput(this)
            // Without a network connection the tip dialog is shown and no login is attempted.
            if (!NetworkUtils.isConnected()) {
                val dialog = PromptDialog(this)
                dialog.build()
                val str_oops: String = getString(R.string.user_dialog_oops)
                // The oops title replaces PromptDialog's own title only when the string is
                // non-empty.
                if ("" != str_oops) {
                    dialog.titleText!!.setText(str_oops)
                }
                val networkError = getString(R.string.network_tip)
                dialog.setContent(networkError)
                val confrim = getString(R.string.login_confirm)
                dialog.setConfirmButton(confrim, null)
                dialog.show()
                return
            }
            // Checks run in order: empty email, email format, empty password. Each stops with its
            // own toast, so only a fully valid form reaches the request.
            if (TextUtils.isEmpty(findViewById<LoginEmailEditView>(R.id.login_email_et).text)) {
                ToastTools.showToast(this, getString(R.string.login_enter_email_tip))
                return
            }
            if (!RegexUtils.isEmail(findViewById<LoginEmailEditView>(R.id.login_email_et).text)) {
                ToastTools.showToast(this, getString(R.string.login_email_re_enter))
                return
            }
            if (TextUtils.isEmpty(findViewById<LoginContentEditView>(R.id.login_password_et).text)) {
                ToastTools.showToast(this, getString(R.string.login_password_enter_tip))
                return
            }
            // The HUD is shown just before the request and is not dismissed in this method; the
            // reply goes to LoginCallback.
            showProgressHud(getString(R.string.login_wait))
            LMS.getInstance().login(
                findViewById<LoginEmailEditView>(R.id.login_email_et).text,
                findViewById<LoginContentEditView>(R.id.login_password_et).text,
                true,
                LoginCallback(this)
            )
        } else if (v == findViewById<TextView>(R.id.login_forgot_password)) {
            //去忘记密码界面
            ARouter.getInstance().build("/user/forget")
                .navigation(this)
        } else if (v == findViewById<TextView>(R.id.login_forgot_sign_up)) {
            //去注册界面
            ARouter.getInstance().build("/user/register")
                .navigation(this)
        } else if (v == findViewById<ImageView>(R.id.login_facebook_icon)) {
            // Facebook 登录不在此处理
        } else if (v == findViewById<ScrollView>(R.id.login_lay)) {
            // 隐藏键盘
            if (KeyboardUtils.isSoftInputVisible(this)) {
                // Tapping the background closes the keyboard only when it is showing.
                KeyboardUtils.hideSoftInput(this)
            }
        }
    }
}
