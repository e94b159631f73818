/*
 * Hosts the password reset screen. The back arrow, the send-code button and the complete button
 * each get a listener holding this activity. The code field and the complete button start
 * disabled, and ForgetSendCallback enables them after a code is sent; that callback also sets
 * countdownDisposable.
 */
package com.dorritro.module.user.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.user.R

import app.user.listener.ForgetBackClickListener
import app.user.listener.ForgetNextClickListener
import app.user.listener.ForgetSendCodeClickListener

import io.reactivex.disposables.Disposable

class ForgetActivity : BaseActivity<BasePresenter<Any>>() {
    companion object {
        const val DEFAULT_CODE = 0
        /**
         * This is a custom result code, not Activity.RESULT_OK; a screen started with request code
         * 100 must return exactly 200 for this screen to close.
         */
        private const val RESULT_CODE: Int = 200
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_forget
    }

    override fun initData() {

    }

    override fun initViews() {
        findViewById<ImageView>(R.id.app_head_back).apply {
            visibility = View.VISIBLE
            setOnClickListener (ForgetBackClickListener(this@ForgetActivity))
        }
        findViewById<Button>(R.id.forget_complete_btn).isEnabled = false
        findViewById<EditText>(R.id.forget_code_edit).isEnabled = false
        findViewById<Button>(R.id.forget_send_btn).setOnClickListener (ForgetSendCodeClickListener(this))
        findViewById<Button>(R.id.forget_complete_btn).setOnClickListener (ForgetNextClickListener(this))
    }

    /**
     * 正在倒计时的 Disposable .
     */
    lateinit var countdownDisposable: Disposable

    /**
     * On request 100 with result 200 the reset screen closes as well; any other pair leaves it
     * open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == RESULT_CODE) {
                finish()
            }
        }
    }
}
