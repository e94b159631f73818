/*
 * Landing screen that lets the user log in, register or skip, and then sends them on to the main
 * screen. All three clicks go through onClick, which matches the clicked view against the three
 * widgets. Login opens with request code 101 and skip opens with request code 100.
 * onActivityResult uses those same codes to decide when to open "/app/main" and finish this
 * screen. Skipping writes a "-1" token before the scan route opens.
 */
package com.dorritro.module.user.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.user.R
import com.dorritro.btmobile.lib.utils.SPUtils

class LoginGuideActivity : BaseActivity<BasePresenter<Any>>(), View.OnClickListener {

    override fun initView() {
        findViewById<Button>(R.id.login_guide_login_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.login_guide_register_text).setOnClickListener(this)
        findViewById<TextView>(R.id.login_guide_skip_text).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 100 comes only from the skip path and leads to the main screen whatever the result
        // code. Code 101 needs result code 200 before the user goes on. Any other result leaves
        // this screen open.
        if (requestCode == 100) {
            ARouter.getInstance().build("/app/main").navigation(this)
            finish()
        } else if (requestCode == 101 && resultCode == 200) {
            //login success
            ARouter.getInstance().build("/app/main").navigation(this)
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.login_activity_login_guide

    override fun onClick(view: View?) {
        when (view) {
            // The when matches by equality against views looked up again, so each branch fires
            // only for the exact widget instance whose listener was set in initView.
            findViewById<Button>(R.id.login_guide_login_btn) -> {
                ARouter.getInstance().build("/user/login").navigation(this, 101)
            }
            findViewById<TextView>(R.id.login_guide_register_text) -> {
                ARouter.getInstance().build("/user/register").navigation(this)
            }
            findViewById<TextView>(R.id.login_guide_skip_text) -> {
                // The token is stored before navigation, so the scan screen already finds it when
                // it starts.
                SPUtils.put(BaseApplication.instance.applicationContext, "token", "-1")
                ARouter.getInstance().build("/ble/scan").navigation(this, 100)
            }
        }
    }
    
}
