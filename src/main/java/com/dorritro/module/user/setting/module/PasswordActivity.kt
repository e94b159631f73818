/*
 * Screen for changing the password: it shows the login name, wires the toolbar Done item and the
 * get-code button to listeners, and runs a one-second countdown on the get-code button.
 * countdownHandler, countdownSeconds and countdownTask are public so that PasswordCodeCallback can
 * cancel the countdown.
 */
package com.dorritro.module.user.setting.module

import android.os.Handler
import android.widget.TextView
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.R
import app.user.setting.listener.PasswordChangeListener
import app.user.setting.listener.VerifyCodeListener

/**
 * Des：更改密码
 */
class PasswordActivity : BaseActivity<BasePresenter<Any>>() {

    companion object {
        private val defaultCode = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.setting_activity_password
    }

    override fun initView() {
        setToolbarMenuText(R.string.done, PasswordChangeListener(this))
        setTitleById(R.string.setting_password)
        findViewById<TextView>(R.id.password_name_text).text = LMS.getInstance().loginName
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(VerifyCodeListener(this))
    }

    override fun initData() {
    }

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * activity.
     */
    val countdownHandler = Handler()
    var countdownSeconds = 60
    val countdownTask: Runnable = object : Runnable {

        // Each run takes one second off; starting from 60, the button reads 59S, then 58S, and the
        // run that reaches 0 restores the label, re-enables the button and resets the count to 60.
        override fun run() {
            countdownSeconds--
            if (countdownSeconds > 0) {
                findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                countdownHandler.postDelayed(this, 1000)

                findViewById<TextView>(R.id.tv_get_code).text = String.format("%1\$dS", countdownSeconds)
            } else {
                countdownSeconds = 60
                findViewById<TextView>(R.id.tv_get_code).isEnabled = true
                findViewById<TextView>(R.id.tv_get_code).setText(com.dorritro.lms.sdk.R.string.lms_sign_get_code)
                countdownHandler.removeCallbacks(this)

            }
        }
    }
}
