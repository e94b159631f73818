/*
 * Password-reset screen that reads "email" and "salt" from the launching intent into public
 * fields. It hands the reset button to RestPasswordClickListener, which gets this activity and can
 * read those fields from it.
 */
package com.dorritro.module.user.ui

import android.widget.Button
import app.user.listener.RestPasswordClickListener
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.user.R

class RestPasswordActivity : BaseActivity<BasePresenter<Any>>() {


    var email: String = ""
    var salt: String = ""

    override fun initView() {
        setTitleById(R.string.user_update_pass)
        // Both extras are required. If either is absent, !! throws NullPointerException while the
        // view is being set up.
        email = intent.getStringExtra("email")!!
        salt = intent.getStringExtra("salt")!!
        findViewById<Button>(R.id.rest_btn).setOnClickListener(RestPasswordClickListener(this))
    }

    override fun initData() {
    }

    override fun getLayoutId(): Int = R.layout.login_activity_rest_password

    companion object {
        const val unusedFlag: Int = 0
    }
}
